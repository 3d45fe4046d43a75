package com.caltetec.android.utils.sound;

public class SoundUtils {

	// The level of 16-bit little-endian PCM audio in dB above one step: 0 for silence, about 90 at full scale
	public static int getDb(byte[] data) {
		double sum = 0;
		for (int i = 0; i + 1 < data.length; i += 2) {
			int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
			sum += (double) sample * sample;
		}
		double rms = Math.sqrt(sum / Math.max(1, data.length / 2));
		return rms > 1 ? (int) (20 * Math.log10(rms)) : 0;
	}
}
