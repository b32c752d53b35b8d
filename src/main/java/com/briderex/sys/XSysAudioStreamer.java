/*
 * Wraps Android MediaPlayer objects as music streams for native code, using one instance that
 * tracks each player it creates. getMediaPlayer opens a packaged .ogg asset, prepares it and
 * records the native stream pointer passed in; when playback ends, onCompletion looks that pointer
 * up and returns it through the native doneHandler. reset releases a player and removes it from
 * both collections, while pauseAll and resumeAll act on every tracked player. setActivity must run
 * before getMediaPlayer or playTest, because asset access goes through the stored activity.
 */
package com.briderex.sys;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.briderex.orderupftw.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XSysAudioStreamer implements MediaPlayer.OnCompletionListener {
	
	private static XSysAudioStreamer sStreamer = new XSysAudioStreamer();
	private List<MediaPlayer> mMediaPlayers = new ArrayList<MediaPlayer>();
	private Activity mActivity;
	/**
	 * Maps each prepared player to the native pointer given at creation; onCompletion needs it for
	 * doneHandler, and reset removes the entry.
	 */
	private Map<MediaPlayer,Long> mStreamPointers = new HashMap<MediaPlayer,Long>();
    private static final int MAIN_EXPANSION_VERSION = 0;
    private static final int PATCH_EXPANSION_VERSION = 1;
	
	private XSysAudioStreamer() {

	}
	
	public static XSysAudioStreamer getStreamer() {
		return sStreamer;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
		System.out.println("setActivity set");
	}
	
	/**
	 * Implemented in native code; receives the finished player and its stream pointer.
	 */
	public static native void doneHandler(MediaPlayer thisStream, long streamPointer);
	
	public synchronized void onCompletion(MediaPlayer mp) {
		System.out.println("Stream onCompletion");
		// A player with no recorded pointer, such as one already passed to reset, only gets the
		// warning.
		Long streamPointer = mStreamPointers.get(mp);
		if (streamPointer != null) {
			System.out.println("calling doneHandler");
			doneHandler(mp, streamPointer.longValue());
			System.out.println("back from doneHandler");
		} else {
			System.out.println("WARNING, streamPointer is null for object "+mp);
		}
	}
	
	public synchronized MediaPlayer getMediaPlayer(String fileName, long streamPointer) {
		MediaPlayer mp = new MediaPlayer();
		try {
	        // Only the part after the "|" (if any) names the asset
	        int barIndex = fileName.indexOf("|");
	        if (barIndex < 0) {
	        	barIndex = 0;
	        }
	        else {
	        	barIndex++;
	        }
	        // For "music|World04", indexOf gives 5, barIndex becomes 6 and the name becomes
	        // "world04.ogg"; a name without a bar is used whole.
	        fileName = fileName.substring(barIndex,fileName.length());
	        
			fileName = fileName.toLowerCase();
			fileName = fileName+".ogg";
			
	        Properties prop = new Properties();
	        try (InputStream raw = mActivity.getResources().openRawResource(R.raw.orderupftw)) {
	        	prop.load(raw);
	        }
	        // openFd throws for a missing asset, and the catch below then releases the player and
	        // returns null.
	        AssetFileDescriptor descriptor = mActivity.getAssets().openFd(fileName);
	        
	        if (descriptor == null) {
	        	System.out.println("File not found: "+fileName);
	        	mp = null;
	        } else {
		        try {
			        mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
			        mp.setOnCompletionListener(this);
			        mp.prepare();
		        } finally {
			        descriptor.close();
		        }

		        // Reached only after a successful prepare, so both collections hold prepared
		        // players only.
		        mMediaPlayers.add(mp);
		        mStreamPointers.put(mp, streamPointer);
	        }
		} catch (IOException e) {
			System.out.println("getMediaPlayer exception "+e);
			e.printStackTrace();
			mp.release();
			mp = null;
		}
		return mp;
	}
	
	/**
	 * Plays a fixed asset at once, tracks it for pauseAll and resumeAll with no stream pointer,
	 * and calls doneHandler immediately with pointer 0.
	 */
	public void playTest() {
		System.out.println("This is an audio test");
		MediaPlayer mp = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = mActivity.getAssets().openFd("world04.ogg");
			try {
				mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
			} finally {
				descriptor.close();
			}
			mp.prepare();
			mp.start();
		    mMediaPlayers.add(mp);
		    doneHandler(mp,0);
		} catch (IOException e) {	
			e.printStackTrace();
			mp.release();
		}
	}
	
	/**
	 * Releases first, then forgets the player; the handle must not be passed to any other method
	 * afterwards.
	 */
	public synchronized void reset(MediaPlayer mp) {
		mp.release();
		mMediaPlayers.remove(mp);
		mStreamPointers.remove(mp);
	}
	
	
	/**
	 * A negative loopCount loops forever, and any other value plays once. A call in the wrong
	 * player state is printed and ignored.
	 */
	public synchronized void start(MediaPlayer nativeStream, int loopCount) {
		try {
			if (loopCount < 0) {
				nativeStream.setLooping(true);
			}
			nativeStream.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing; getMediaPlayer already prepares each player.
	 */
	public synchronized void prepare(MediaPlayer nativeStream) {
		
	}
	
	public synchronized void setVolume(MediaPlayer nativeStream, float volume) {
		// The same volume is used for the left and right channels.
		nativeStream.setVolume(volume, volume);
		
	}

	
	public synchronized void stop(MediaPlayer nativeStream) {
		try {
			nativeStream.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	
	public synchronized boolean isPlaying(MediaPlayer nativeStream) {
		return nativeStream.isPlaying();
	}
	

	
	public synchronized void pause(MediaPlayer nativeStream) {
		try {
			nativeStream.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Unlike pause, exceptions thrown by a player are not caught here.
	 */
	public synchronized void pauseAll() {
		Iterator<MediaPlayer> itr = mMediaPlayers.iterator();
		while (itr.hasNext()) {
			itr.next().pause();
		}
	}
	
	/**
	 * Starts every tracked player, not only those pauseAll paused, because no paused state is
	 * recorded.
	 */
	public synchronized void resumeAll() {
		Iterator<MediaPlayer> itr = mMediaPlayers.iterator();
		while (itr.hasNext()) {
			itr.next().start();
		}		
	}

	
}
