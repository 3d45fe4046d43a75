/*
 * Streams raw PCM to the music stream in the format BTMicrophone records. start creates and starts
 * the track, play writes bytes to it, and stop ends and frees it; play or stop before start fails
 * because track is still null.
 */
package com.caltetec.android.utils.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

// Plays the audio that BTMicrophone records
public class BTPlayer {

	private AudioTrack track;

	public void start() {
		track = new AudioTrack(AudioManager.STREAM_MUSIC, BTMicrophone.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(BTMicrophone.BUFFER_SIZE, AudioTrack.getMinBufferSize(
						BTMicrophone.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
				AudioTrack.MODE_STREAM);
		track.play();
	}

	public void play(byte[] data) {
		track.write(data, 0, data.length);
	}

	public void stop() {
		track.stop();
		track.release();
	}
}
