package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVisualizer;

/** The visualizer captures, VisualizerView draws the data, and the peak meter reads it. */
@RunWith(RobolectricTestRunner.class)
public class VisualizerTest extends Host {

	/** A canvas that keeps the lines drawn on it. */
	static class LinesCanvas extends Canvas {
		float[] lines;
		Paint paint;

		@Override
		public void drawLines(float[] pts, Paint paint) {
			// Copies both the array and the paint, so later reuse of them cannot change what the
			// test reads.
			lines = pts.clone();
			this.paint = new Paint(paint);
		}
	}

	/** Audio that a player would hand the visualizer: a fixed sample, spectrum and level. */
	static class Audio implements ShadowVisualizer.VisualizerSource {
		@Override
		public int getWaveForm(byte[] waveform) {
			// Waveform bytes are unsigned with 128 as silence. Sample 1 at 255 sits 127 above
			// centre.
			Arrays.fill(waveform, (byte) 128);
			waveform[1] = (byte) 255;
			return Visualizer.SUCCESS;
		}

		@Override
		public int getFft(byte[] fft) {
			Arrays.fill(fft, (byte) 0);
			// Only byte 6 is non-zero, so only the bar read from it rises.
			fft[6] = 10;
			return Visualizer.SUCCESS;
		}

		@Override
		public int getPeakRms(Visualizer.MeasurementPeakRms measurement) {
			// Levels are in millibels. -2350 shows as -23 dB, so the fraction is dropped toward
			// zero.
			measurement.mPeak = -2350;
			measurement.mRms = -3000;
			return Visualizer.SUCCESS;
		}
	}

	private static LinesCanvas capture(EQ eq) {
		Visualizer visualizer = Host.effect(eq, "visualizer");
		assertTrue(visualizer.getEnabled());
		// The host has no native capture size range, so the size the app asks for is set here.
		visualizer.setEnabled(false);
		visualizer.setCaptureSize(1024);
		visualizer.setEnabled(true);
		shadowOf(visualizer).setSource(new Audio());
		shadowOf(visualizer).triggerDataCapture();
		LinesCanvas canvas = new LinesCanvas();
		// onDraw is called directly so the lines land on the recording canvas.
		EQ.getVisualizerView(eq).onDraw(canvas);
		return canvas;
	}

	@Test
	public void waveIsCapturedDrawnAndThePeakMeterReadsTheLevels() {
		EQ eq = Host.start().get();
		VisualizerView view = EQ.getVisualizerView(eq);
		LinesCanvas canvas = capture(eq);

		float middle = view.getHeight() / 2;
		// Sample 0 is at centre, so its line starts at half the view height.
		assertEquals(middle, canvas.lines[1], 0.5f);
		assertEquals(middle + 127 * (view.getHeight() / 2) / 128, canvas.lines[3], 0.5f);
		assertEquals(Color.parseColor("#5287cc"), canvas.paint.getColor());

		Host.idle(1000);
		assertEquals("Peak -23dB, RMS -30dB", EQ.getVisTimeLabel(eq).getText().toString());
	}

	@Test
	public void barsDrawTheSpectrumEveryStrideInTheChosenColourAndWidth() {
		// Bars, colour "3" and thin bars are chosen so each choice shows up in the drawing.
		Host.prefs().edit().putString("isVisType", "1").putString("visColor", "3").putBoolean("isVisThin", true).commit();
		EQ eq = Host.start().get();
		VisualizerView view = EQ.getVisualizerView(eq);
		LinesCanvas canvas = capture(eq);

		// density below 2 counts as 2, so the stride is 6 bytes and bars stand 24 px apart.
		assertEquals(24f, canvas.lines[4], 0f);
		// The first bar reads zero bytes, so it has no height.
		assertEquals(view.getHeight(), canvas.lines[3], 0f);
		assertEquals(view.getHeight() - 2 * 22 * 2, canvas.lines[7], 0f);
		assertEquals(Color.parseColor("#e54545"), canvas.paint.getColor());
		// Thin bars are drawn 7 px wide.
		assertEquals(7f, canvas.paint.getStrokeWidth(), 0f);
	}

	@Test
	public void withVisualizerOffNothingCaptures() {
		Host.prefs().edit().putBoolean("isVis", false).commit();
		EQ eq = Host.start().get();
		Visualizer visualizer = Host.effect(eq, "visualizer");
		assertFalse(visualizer.getEnabled());
		Host.idle(1000);
		// With the visualizer off, no capture ever fills the label and it keeps its placeholder.
		assertEquals("- - - - / - - - -", EQ.getVisTimeLabel(eq).getText().toString());
	}
}
