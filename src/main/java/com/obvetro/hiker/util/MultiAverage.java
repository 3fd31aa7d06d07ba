package com.obvetro.hiker.util;

/**
 * Moving average of vectors of a fixed width over the last count samples.
 */
public class MultiAverage {
	/**
	 * Ring buffer of the latest samples; next is the slot the next sample overwrites.
	 */
	private float[][] samples;
	private int next = 0;
	private int filled = 0;

	public MultiAverage(int width, int count) {
		samples = new float[count][width];
	}

	/**
	 * Adds a sample and returns a new array with the average of the last count samples, or of
	 * all samples so far while fewer than count have arrived. Only the first width values are
	 * used.
	 */
	public float[] average(float[] values) {
		int width = samples[next].length;
		System.arraycopy(values, 0, samples[next], 0, width);
		next = (next + 1) % samples.length;
		if (filled < samples.length) {
			filled++;
		}
		float[] result = new float[width];
		for (int s = 0; s < filled; s++) {
			for (int i = 0; i < width; i++) {
				result[i] += samples[s][i];
			}
		}
		for (int i = 0; i < width; i++) {
			result[i] /= filled;
		}
		return result;
	}
}
