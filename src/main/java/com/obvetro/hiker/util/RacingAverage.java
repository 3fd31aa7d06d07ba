package com.obvetro.hiker.util;

/**
 * Moving average of single values over the last count samples.
 */
public class RacingAverage {
	private MultiAverage average;

	public RacingAverage(int count) {
		average = new MultiAverage(1, count);
	}

	/**
	 * Adds a value and returns the average of the last count values, or of all so far.
	 */
	public float average(float value) {
		return average.average(new float[] { value })[0];
	}
}
