/*
 * Robolectric test of the effect check boxes and seek bars: bass, balance, compressor and
 * surround. It turns each one on and drags its bar with real touch events. It then reads EQ's
 * DynamicsProcessing field to check the values these set. Finally it destroys EQ and starts it
 * again, to see that the boxes, bar positions and effect values were saved and restored.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.DynamicsProcessing;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The effect boxes and bars build and drive their effects and come back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest extends Host {

	static void drag(SeekBar bar, int progress) {
		// Maps a progress to an x pixel inside the padding, in proportion to max; with max 10, no
		// padding and width 200, progress 4 gives x = 80.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		// A full down, move and up gesture, so the bar reports the change and the end of tracking
		// as it does for a finger.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	@Test
	public void effectBoxesAndBarsDriveDynamicsAndComeBack() {
		ActivityController<EQ> controller = Host.start();
		EQ eq = controller.get();
		// The amplifier box starts checked when no preferences are stored.
		assertTrue(EQ.getAmpCheck(eq).isChecked());

		EQ.getBassCheck(eq).performClick();
		drag(EQ.getBassSeek(eq), 4);
		DynamicsProcessing dynamics = Host.effect(eq, "dynamics");
		assertTrue(dynamics.getEnabled());
		// Bass at progress 4 is expected to give a 48 Hz cutoff on band 0 and 12 dB gain on
		// channel 1.
		assertEquals(48f, dynamics.getPostEqBandByChannelIndex(0, 0).getCutoffFrequency(), 0.01f);
		assertEquals(12f, dynamics.getPostEqBandByChannelIndex(1, 0).getGain(), 0.01f);

		EQ.getBalanceCheck(eq).performClick();
		drag(EQ.getBalanceSeek(eq), 14);
		dynamics = Host.effect(eq, "dynamics");
		// Balance at 14 is expected to give 5 - 4 * 0.9 = 1.4 on channel 0 while channel 1 keeps
		// 5.
		assertEquals(5f - 4 * 0.9f, dynamics.getInputGainByChannelIndex(0), 0.01f);
		assertEquals(5f, dynamics.getInputGainByChannelIndex(1), 0.01f);

		EQ.getCompCheck(eq).performClick();
		// Compressor and amplifier exclude each other: checking one unchecks the other, and the
		// input gain becomes -6 with a -14 limiter threshold.
		assertFalse(EQ.getAmpCheck(eq).isChecked());
		dynamics = Host.effect(eq, "dynamics");
		assertEquals(-6f, dynamics.getInputGainByChannelIndex(0), 0.01f);
		assertEquals(-14f, dynamics.getLimiterByChannelIndex(0).getThreshold(), 0.01f);
		assertTrue(dynamics.getLimiterByChannelIndex(0).isEnabled());

		EQ.getSurroundCheck(eq).performClick();
		drag(EQ.getSurroundSeek(eq), 6);

		// Full teardown, then a new EQ, so the values can come back only from what was saved.
		controller.pause().stop().destroy();
		eq = Host.start().get();
		assertTrue(EQ.getBassCheck(eq).isChecked());
		assertEquals(4, EQ.getBassSeek(eq).getProgress());
		assertTrue(EQ.getSurroundCheck(eq).isChecked());
		assertEquals(6, EQ.getSurroundSeek(eq).getProgress());
		assertTrue(EQ.getBalanceCheck(eq).isChecked());
		assertEquals(14, EQ.getBalanceSeek(eq).getProgress());
		assertFalse(EQ.getAmpCheck(eq).isChecked());
		assertTrue(EQ.getCompCheck(eq).isChecked());
		dynamics = Host.effect(eq, "dynamics");
		assertEquals(-6f, dynamics.getInputGainByChannelIndex(0), 0.01f);
		assertEquals(12f, dynamics.getPostEqBandByChannelIndex(0, 0).getGain(), 0.01f);
		assertEquals(-14f, dynamics.getLimiterByChannelIndex(1).getThreshold(), 0.01f);
	}
}
