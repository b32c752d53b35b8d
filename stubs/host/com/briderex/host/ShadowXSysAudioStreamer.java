// Stand-in for the native engine's stream completion handler, a Robolectric shadow of
// XSysAudioStreamer.doneHandler: it records the stream pointers handed back.
package com.briderex.host;

import android.media.MediaPlayer;

import com.briderex.sys.XSysAudioStreamer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XSysAudioStreamer.class)
public class ShadowXSysAudioStreamer {
    public static final List<Long> doneStreams = new ArrayList<Long>();

    @Implementation
    protected static void doneHandler(MediaPlayer thisStream, long streamPointer) {
        doneStreams.add(streamPointer);
    }
}
