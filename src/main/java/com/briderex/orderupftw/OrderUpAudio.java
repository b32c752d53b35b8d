package com.briderex.orderupftw;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class OrderUpAudio extends Thread 
{
	AudioTrack mAudioTrack;
	byte[] m_buffer;
	int m_buffer_size;   	
	volatile Boolean m_done;

	OrderUpAudio(int priority)
	{
		int size, desired_size;

		setPriority(priority);

		// Round the minimum size up past itself to a multiple of 112 bytes
		size = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		desired_size = 112 - (size % 112) + size;
		m_buffer_size = desired_size;

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
									 22050, 
									 AudioFormat.CHANNEL_OUT_MONO, 
									 AudioFormat.ENCODING_PCM_16BIT, 
									 m_buffer_size, 
									 AudioTrack.MODE_STREAM);

		mAudioTrack.play();

		m_buffer = new byte[m_buffer_size];

		m_done = false;
	}

	@Override public void run()
	{
		while (!m_done)
		{
			OrderUpJNILib.mix(m_buffer, m_buffer_size);
			
			// Write the data to the AudioTrack object and block until the OS says it is ready for more!

			mAudioTrack.write(m_buffer, 0, m_buffer_size);
		}

		mAudioTrack.stop();
		mAudioTrack.release();
	}

	public void requestExitAndWait() 
	{
		// Signal the thread to stop and block until it is done.

		synchronized (this) 
		{
			m_done = true;
			notify();
		}
		try
		{
			// The write method will run to completion then the run method returns and the thread exits

			join();
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}
}
