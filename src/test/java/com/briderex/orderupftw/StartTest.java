/*
 * Drives the activity through Host, which builds it, gives its view an 800x480 surface and draws
 * three frames, then checks what the engine's JNI shadow recorded: init arguments, steps, resizes,
 * touches and pausing. Queued work and touches must wait for the next drawn frame, and gamepad
 * keys must set button bits for pad 0. The audio thread must write whole buffers until asked to
 * stop, and the streamer must loop, pause and resume, reporting each finished stream by the
 * pointer it was opened with. tearDown stops the activity, so each test starts from a fresh
 * Host.setUp.
 */
package com.briderex.orderupftw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.briderex.host.Host;
import com.briderex.host.ShadowOrderUpJNILib;
import com.briderex.host.ShadowXSysAudioStreamer;
import com.briderex.sys.Input;
import com.briderex.sys.XSysAudioStreamer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/** The start, engine audio, music streams, gamepad keys. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set once in setUp; a later Host.start inside a test builds a new activity without updating
     * this field.
     */
    OrderUpFTWActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void startInitsTheEngineAndStepsFramesAndKeepsTheUserAcrossStarts() {
        long now = System.currentTimeMillis() / 1000;
        // Strips the recorded array's brackets and splits on comma-space with limit -1 so empty
        // fields survive: at first start the three user fields are empty, which still gives nine
        // parts.
        String[] args = ShadowOrderUpJNILib.initArgs.replaceAll("[\\[\\]]", "").split(", ", -1);
        // 800 and 480 are the surface size Host.start gives; the seventh field is the ANDROID_ID
        // that Host.setUp puts in Settings.Secure.
        assertEquals("800, 480, true, , , , a1b2c3d4e5f60718", String.join(", ", java.util.Arrays.copyOf(args, 7)));
        // The eighth field is a time in seconds, checked against the wall clock with five seconds'
        // slack.
        assertTrue(Math.abs(Long.parseLong(args[7]) - now) < 5);
        // The ninth field must be the eighth less a fixed offset, so both come from one clock
        // reading.
        assertEquals(Long.parseLong(args[7]) - 1451606400L, Long.parseLong(args[8]));
        // Three steps, because Host.start draws three frames.
        assertEquals(3, ShadowOrderUpJNILib.steps);

        ShadowOrderUpJNILib.setUser("u7", "Pat", "pat@example.com");
        ShadowOrderUpJNILib.setSoundOn(false);
        // Stopping pauses the engine, and the next start must init again with the user and sound
        // setting given before the stop, so sound is now false.
        Host.stop();
        assertTrue(ShadowOrderUpJNILib.paused);
        Host.start();
        assertFalse(ShadowOrderUpJNILib.paused);
        assertTrue(ShadowOrderUpJNILib.initArgs.startsWith("[800, 480, false, u7, Pat, pat@example.com, "));
    }

    @Test
    public void laterSurfacesReinitOrResize() {
        OrderUpView view = activity.findViewById(R.id.orderup_view);
        // A size change on the same surface resizes in place.
        view.onSurfaceChanged(null, 1024, 600);
        assertEquals("1024x600", ShadowOrderUpJNILib.resizeArgs);
        // A new surface makes the next size change a full reinit instead, even back at the first
        // size.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        assertEquals("800x480", ShadowOrderUpJNILib.reinitArgs);
    }

    @Test
    public void queuedWorkAndTouchesRunOnTheEnginesThreadBeforeItsStep() {
        // A one-element array so the anonymous class can write to it; -1 stays if the work never
        // runs.
        final int[] stepsSeen = { -1 };
        OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
            public void process() {
                stepsSeen[0] = ShadowOrderUpJNILib.steps;
            }
        });
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0);
        activity.findViewById(R.id.orderup_view).dispatchTouchEvent(down);
        // The touch is held back until a frame is drawn.
        assertTrue(ShadowOrderUpJNILib.touches.isEmpty());
        Host.frames(1);
        // The work saw three steps, so it ran during that frame before its step, which made four.
        assertEquals(3, stepsSeen[0]);
        assertEquals(4, ShadowOrderUpJNILib.steps);
        assertEquals("[0@100.0,50.0/1]", ShadowOrderUpJNILib.touches.toString());
        // Each queued item runs once and is taken off the queue.
        assertTrue(OrderUpFTWActivity.processingQueue.isEmpty());
    }

    @Test
    public void keysMapToButtonsAndOthersPassThrough() {
        // Each key code is paired with the button index it must set for pad 0; BUTTON_A and
        // DPAD_CENTER both give 2.
        int[][] map = { { KeyEvent.KEYCODE_BUTTON_A, 2 }, { KeyEvent.KEYCODE_DPAD_CENTER, 2 }, { KeyEvent.KEYCODE_BUTTON_B, 1 },
                { KeyEvent.KEYCODE_BUTTON_Y, 0 }, { KeyEvent.KEYCODE_BUTTON_X, 3 }, { KeyEvent.KEYCODE_BUTTON_L1, 4 },
                { KeyEvent.KEYCODE_BUTTON_R1, 5 }, { KeyEvent.KEYCODE_BUTTON_L2, 6 }, { KeyEvent.KEYCODE_BUTTON_R2, 7 },
                { KeyEvent.KEYCODE_DPAD_LEFT, 12 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 13 }, { KeyEvent.KEYCODE_DPAD_UP, 14 },
                { KeyEvent.KEYCODE_DPAD_DOWN, 15 } };
        for (int[] m : map) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, m[0])));
            assertTrue(Input.isButtonDown(0, m[1]));
            // The release is also taken and clears the same button, so no button stays down into
            // the next pair.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, m[0])));
            assertFalse(Input.isButtonDown(0, m[1]));
        }
        // A key with no button, such as volume up, is not taken, so Android can still handle it,
        // and it presses nothing.
        assertFalse(Input.getInput().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        for (int b = 0; b < 16; b++) assertFalse(Input.isButtonDown(0, b));
    }

    @Test
    public void audioThreadWritesTheEnginesMixUntilAskedToStop() throws Exception {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final OrderUpAudio audio = new OrderUpAudio(Thread.NORM_PRIORITY);
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                // Only this test's track counts, so writes from other AudioTracks do not pad the
                // total.
                if (track == audio.mAudioTrack) written.write(data, 0, data.length);
            }
        });
        audio.start();
        // Waits for two full buffers, with a five-second limit so a silent thread fails the test
        // instead of hanging it.
        long until = System.currentTimeMillis() + 5000;
        while (written.size() < 2 * audio.m_buffer_size && System.currentTimeMillis() < until) Thread.sleep(10);
        audio.requestExitAndWait();
        assertFalse(audio.isAlive());
        byte[] data = written.toByteArray();
        // Writes arrive in whole buffers of m_buffer_size bytes.
        assertEquals(0, data.length % audio.m_buffer_size);
        // Reads the first 16-bit sample little-endian, with the low byte masked and the high byte
        // shifted; the bytes 0xF4, 0x01 give 500.
        assertEquals(500, (short) ((data[0] & 0xff) | (data[1] << 8)));
        int size = written.size();
        Thread.sleep(100);
        // Nothing more arrives in the 100 ms after requestExitAndWait returns.
        assertEquals(size, written.size());
    }

    @Test
    public void streamsOpenLowerCaseOggPlayLoopPauseAndHandBackTheirPointer() {
        XSysAudioStreamer streamer = XSysAudioStreamer.getStreamer();
        // The second argument is the pointer handed back when this stream finishes.
        MediaPlayer mp = streamer.getMediaPlayer("Music|World04", 42L);
        assertNotNull(mp);
        // A loop count of -1 sets looping; the later start with 1 plays once.
        streamer.start(mp, -1);
        assertTrue(streamer.isPlaying(mp));
        assertTrue(mp.isLooping());
        streamer.pauseAll();
        assertFalse(streamer.isPlaying(mp));
        streamer.resumeAll();
        assertTrue(streamer.isPlaying(mp));
        // Ending the stream reports its pointer, 42, once.
        shadowOf(mp).invokeCompletionListener();
        assertEquals("[42]", ShadowXSysAudioStreamer.doneStreams.toString());
        streamer.stop(mp);
        streamer.reset(mp);
        streamer.pauseAll();

        // A bare upper-case name with no prefix also opens.
        MediaPlayer once = streamer.getMediaPlayer("WORLD04", 7L);
        streamer.start(once, 1);
        assertFalse(once.isLooping());
        // A name with no file behind it gives null.
        assertNull(streamer.getMediaPlayer("Music|Missing", 9L));
        streamer.playTest();
        // After playTest, pointer 0 is reported after the earlier 42.
        assertEquals("[42, 0]", ShadowXSysAudioStreamer.doneStreams.toString());
    }
}
