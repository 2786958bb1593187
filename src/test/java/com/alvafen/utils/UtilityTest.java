/*
 * Checks Utility.calculateInSampleSize, the power-of-two sample size for decoding a 1000×800 image
 * toward a requested size.
 */
package com.alvafen.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void sampleSizeIsTheLargestPowerOfTwoThatStillGivesTheAskedSize() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 1000;
		options.outHeight = 800;

		// With 4, 1000×800 shrinks to exactly 250×200; one pixel taller rules 4 out (200 < 201)
		// and leaves 2; a width above the original leaves 1.
		assertEquals(4, Utility.calculateInSampleSize(options, 250, 200));
		assertEquals(2, Utility.calculateInSampleSize(options, 250, 201));
		assertEquals(1, Utility.calculateInSampleSize(options, 2000, 100));
	}
}
