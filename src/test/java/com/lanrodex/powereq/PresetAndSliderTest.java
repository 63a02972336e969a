/*
 * Drives a started EQ screen under Robolectric through preset rows, band sliders and the gain
 * slider, then checks slider positions, value labels, saved preferences, the notification text and
 * the levels the Equalizer and LoudnessEnhancer effects report. Slider positions run from 0 to 30
 * with 15 as flat, and the eleventh position and value label belong to the gain slider.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a preset, moving a band or the gain slider. */
@RunWith(RobolectricTestRunner.class)
public class PresetAndSliderTest extends Host {

	private EQ eq;

	@Before
	public void startEq() {
		// Each test gets a fresh screen from Host.start, so presets and levels begin from their
		// defaults.
		eq = Host.start().get();
	}

	@Test
	public void choosingRockLoadsItsLevelsAndCustomRowIsFlat() {
		// Row 6 is ROCK; its gain position stays at 15, and notification 111 carries the "Active ,
		// ROCK" text.
		EQ.presetList.performItemClick(null, 6, 6);

		assertEquals("[15, 15, 15, 15, 15, 15, 21, 24, 26, 18, 15]", Host.positions(eq));
		assertEquals(6, EQ.presetList.getCheckedItemPosition());
		assertEquals(6, EQ.getPrefs(eq).getInt("lastSet", -1));
		Notification main = Host.notification(eq, 111);
		assertEquals("Active , ROCK", main.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Equalizer equalizer = Host.effect(eq, "equalizer");
		assertEquals(0, equalizer.getBandLevel((short) 0));
		assertEquals(719, equalizer.getBandLevel((short) 3));
		assertEquals(538, equalizer.getBandLevel((short) 4));

		// Row 22 is a custom row with nothing saved, so every slider reads 15 and band 3 goes back
		// to 0 mB.
		EQ.presetList.performItemClick(null, 22, 22);
		assertEquals("[15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15]", Host.positions(eq));
		assertEquals(0, equalizer.getBandLevel((short) 3));
	}

	@Test
	public void draggingABandSetsItsLevelAndReleasingSavesThePreset() {
		VerticalSeekBar first = EQ.getBandSliders(eq)[0];
		// Position 20 is five steps above flat, hence "+5". The key is "levels" plus preset index
		// plus slider index, so "levels00" is preset 0, slider 0, and "levels010" is its untouched
		// gain at 15.
		Host.dragBand(first, 20);

		assertEquals(20, first.getProgress());
		assertEquals("+5", EQ.getBandValueLabels(eq)[0].getText().toString());
		Equalizer equalizer = Host.effect(eq, "equalizer");
		assertEquals(322, equalizer.getBandLevel((short) 0));
		assertEquals(20, EQ.getPrefs(eq).getInt("levels00", -1));
		assertEquals(15, EQ.getPrefs(eq).getInt("levels010", -1));

		// Gain position 12 is three below flat: (12 - 15) * 100 = -300 mB target and a "-3" label.
		EQ.getGainSlider(eq).setProgress(12);
		LoudnessEnhancer loudness = Host.effect(eq, "loudness");
		assertEquals(-300, (int) loudness.getTargetGain());
		assertEquals("-3", EQ.getBandValueLabels(eq)[10].getText().toString());
	}

	@Test
	public void levelsMapToMillibelsWithSignedLabelsAndPairsWeighAtBothEnds() {
		VerticalSeekBar[] sliders = EQ.getBandSliders(eq);
		Equalizer equalizer = Host.effect(eq, "equalizer");
		// Each step is 100 mB, so position 0 gives (0 - 15) * 100 = -1500 in getLevels and the
		// label "-15".
		sliders[0].setProgress(0);
		assertEquals("-15", EQ.getBandValueLabels(eq)[0].getText().toString());
		assertEquals(-1500, EQ.getLevels(eq)[0]);
		sliders[0].setProgress(15);
		assertEquals("0", EQ.getBandValueLabels(eq)[0].getText().toString());
		sliders[0].setProgress(30);
		assertEquals("+15", EQ.getBandValueLabels(eq)[0].getText().toString());

		sliders[0].setProgress(10);
		assertEquals(-389, equalizer.getBandLevel((short) 0));
		// Sliders 8 and 9 both feed equalizer band 4: moving 9 alone gives 341, and raising 8 as
		// well brings it to 474.
		sliders[9].setProgress(20);
		assertEquals(341, equalizer.getBandLevel((short) 4));
		sliders[8].setProgress(20);
		assertEquals(474, equalizer.getBandLevel((short) 4));
	}

	@Test
	public void ultraGainTriplesTheLoudnessTarget() {
		// Ultra has to be in the preferences before the screen starts, so the screen is started
		// again after writing it.
		Host.prefs().edit().putBoolean("isGainUltra", true).commit();
		eq = Host.start().get();
		// (20 - 15) * 100 * 3 = 1500 mB, and the label shows the tripled step count too, 5 * 3 =
		// 15.
		EQ.getGainSlider(eq).setProgress(20);
		LoudnessEnhancer loudness = Host.effect(eq, "loudness");
		assertEquals(1500, (int) loudness.getTargetGain());
		assertEquals("+15", EQ.getBandValueLabels(eq)[10].getText().toString());
	}
}
