package com.caltetec.android.utils.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

// Records the microphone as 16-bit mono PCM, the format that BTPlayer plays
public class BTMicrophone {

	static final int SAMPLE_RATE = 8000;

	static final int BUFFER_SIZE = 2048;

	private AudioRecord recorder;

	public void record() {
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(BUFFER_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		recorder.startRecording();
	}

	public byte[] read() {
		byte[] buffer = new byte[BUFFER_SIZE];
		recorder.read(buffer, 0, buffer.length);
		return buffer;
	}

	// Releasing also stops a recording, and is safe where record() failed
	public void stop() {
		recorder.release();
	}
}
