/*
 * Robolectric tests of the power switch and of the editing buttons around the ten band sliders and
 * GAIN: reset, undo and redo, lock, the GET/SET copy button, bind and bypass. Slider positions are
 * compared as the 11-value string from Host.positions, where each slider runs from 0 to 30 and 15
 * is its middle. Effect state is read from EQ's equalizer and dynamics fields.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The power switch and the edit tools. */
@RunWith(RobolectricTestRunner.class)
public class PowerAndToolsTest extends Host {

	/**
	 * Expected positions after preset item 6 is checked, with GAIN last.
	 */
	private static final String ROCK = "[15, 15, 15, 15, 15, 15, 21, 24, 26, 18, 15]";
	/**
	 * All eleven sliders at the middle, as shown after power off, for preset item 3, and after a
	 * reset on item 1.
	 */
	private static final String FLAT = "[15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15]";

	@Test
	public void powerOffFlattensAndDisablesThenOnBringsThePresetBack() {
		ActivityController<EQ> controller = Host.start();
		EQ eq = controller.get();
		EQ.presetList.performItemClick(null, 6, 6);

		// Power off is expected to disable the list, sliders and reset, show flat positions,
		// release the equalizer and save checked as false.
		EQ.powerSwitch.performClick();
		assertFalse(EQ.presetList.isEnabled());
		assertFalse(EQ.getBandSliders(eq)[6].isEnabled());
		assertFalse(EQ.getResetButton(eq).isEnabled());
		assertEquals(FLAT, Host.positions(eq));
		assertNull(Host.effect(eq, "equalizer"));
		assertFalse(EQ.getPrefs(eq).getBoolean("checked", true));

		// The restart shows that the off state is kept: power stays off and no dynamics effect
		// exists.
		controller.pause().stop().destroy();
		eq = Host.start().get();
		assertFalse(EQ.powerSwitch.isChecked());
		assertFalse(EQ.getBandSliders(eq)[6].isEnabled());
		assertNull(Host.effect(eq, "dynamics"));

		EQ.powerSwitch.performClick();
		Host.idle(300);
		assertTrue(EQ.getBandSliders(eq)[6].isEnabled());
		assertEquals(ROCK, Host.positions(eq));
		Equalizer equalizer = Host.effect(eq, "equalizer");
		assertTrue(equalizer.getEnabled());
		assertEquals(719, equalizer.getBandLevel((short) 3));
		assertTrue(EQ.getPrefs(eq).getBoolean("checked", false));
	}

	@Test
	public void powerOffStopsTheEffectBoxesAndOnBringsThemBack() {
		EQ eq = Host.start().get();
		EQ.getBassCheck(eq).performClick();
		EffectsTest.drag(EQ.getBassSeek(eq), 4);
		assertTrue(((DynamicsProcessing) Host.effect(eq, "dynamics")).getEnabled());

		EQ.powerSwitch.performClick();
		assertNull(Host.effect(eq, "dynamics"));
		ShadowToast.reset();
		// A drag while off must neither build the effect nor show a toast.
		EffectsTest.drag(EQ.getBassSeek(eq), 5);
		assertNull(ShadowToast.getTextOfLatestToast());

		EQ.powerSwitch.performClick();
		DynamicsProcessing dynamics = Host.effect(eq, "dynamics");
		assertTrue(dynamics.getEnabled());
		// On again, the bass gain follows the drag made while off: progress 5 gives 15, where
		// progress 4 gave 12 in EffectsTest.
		assertEquals(15f, dynamics.getPostEqBandByChannelIndex(0, 0).getGain(), 0.01f);
	}

	@Test
	public void resetUndoAndRedo() {
		EQ eq = Host.start().get();
		EQ.presetList.performItemClick(null, 6, 6);
		// Edits band 0 away from the preset so reset has something to replace.
		EQ.getBandSliders(eq)[0].setProgress(25);

		// Reset returns to the saved shape of the checked preset: ROCK for item 6 and FLAT for
		// item 1.
		EQ.getResetButton(eq).performClick();
		assertEquals(ROCK, Host.positions(eq));
		EQ.presetList.performItemClick(null, 1, 1);
		EQ.getBandSliders(eq)[2].setProgress(3);
		EQ.getResetButton(eq).performClick();
		assertEquals(FLAT, Host.positions(eq));

		// Undo restores the sliders as they were before the last reset, with band 2 at 3, and the
		// button becomes REDO. A second press redoes the reset and turns the button back to UNDO.
		EQ.getUndoButton(eq).performClick();
		assertEquals("[15, 15, 3, 15, 15, 15, 15, 15, 15, 15, 15]", Host.positions(eq));
		assertEquals("REDO", EQ.getUndoButton(eq).getText().toString());
		EQ.getUndoButton(eq).performClick();
		assertEquals(FLAT, Host.positions(eq));
		assertEquals("UNDO", EQ.getUndoButton(eq).getText().toString());
	}

	@Test
	public void undoAfterAPresetChangeGoesBackToThePreviousPreset() {
		EQ eq = Host.start().get();
		EQ.presetList.performItemClick(null, 6, 6);
		EQ.presetList.performItemClick(null, 7, 7);

		// Undo after switching from item 6 to item 7 is expected to check item 6 again and save it
		// as lastSet.
		EQ.getUndoButton(eq).performClick();
		assertEquals(ROCK, Host.positions(eq));
		assertEquals(6, EQ.presetList.getCheckedItemPosition());
		assertEquals(6, EQ.getPrefs(eq).getInt("lastSet", -1));
	}

	@Test
	public void lockDisablesSlidersAndRefusesResetUndoAndSet() {
		EQ eq = Host.start().get();
		EQ.getBandSliders(eq)[4].setProgress(20);
		// Lock disables the sliders and saves isEQLocked.
		EQ.getLockButton(eq).performClick();
		assertFalse(EQ.getBandSliders(eq)[4].isEnabled());
		assertTrue(EQ.getPrefs(eq).getBoolean("isEQLocked", false));

		EQ.getResetButton(eq).performClick();
		EQ.getUndoButton(eq).performClick();
		// While locked, the first press still flips the label to SET, but the second is refused,
		// so the label stays SET and band 4 keeps 20.
		EQ.getTransportButton(eq).performClick();
		EQ.getTransportButton(eq).performClick();
		assertEquals("SET", EQ.getTransportButton(eq).getText().toString());
		assertEquals(20, EQ.getBandSliders(eq)[4].getProgress());
		assertEquals("Sliders locked\nPress LOCK to enable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getCopiesAPresetAndSetPutsItOnAnother() {
		EQ eq = Host.start().get();
		EQ.presetList.performItemClick(null, 6, 6);
		EQ.getTransportButton(eq).performClick();
		assertEquals("SET", EQ.getTransportButton(eq).getText().toString());

		EQ.presetList.performItemClick(null, 3, 3);
		assertEquals(FLAT, Host.positions(eq));
		EQ.getTransportButton(eq).performClick();
		assertEquals("GET", EQ.getTransportButton(eq).getText().toString());
		assertEquals(ROCK, Host.positions(eq));
		// The paste is saved to preferences; key levels38 is expected to hold 26, one of ROCK's
		// values.
		assertEquals(26, EQ.getPrefs(eq).getInt("levels38", -1));
	}

	@Test
	public void bindPullsTheOtherSlidersAlong() {
		EQ eq = Host.start().get();
		// Bind on is saved as isSUS false.
		EQ.getBindButton(eq).performClick();
		assertTrue(EQ.getBindButton(eq).isSelected());
		assertFalse(EQ.getPrefs(eq).getBoolean("isSUS", true));

		VerticalSeekBar[] sliders = EQ.getBandSliders(eq);
		// Pulling band 0 to 30 drags its neighbours in steps of 5, to 25 and 20, and the rest stay
		// at 15. Pulling band 9 to 0 likewise puts bands 8 and 7 at 5 and 10.
		Host.dragBand(sliders[0], 30);
		assertEquals("[30, 25, 20, 15, 15, 15, 15, 15, 15, 15, 15]", Host.positions(eq));
		Host.dragBand(sliders[9], 0);
		assertEquals("[30, 25, 20, 15, 15, 15, 15, 10, 5, 0, 15]", Host.positions(eq));
	}

	@Test
	public void bypassFlattensTheBandsAndAMovedSliderEndsIt() {
		EQ eq = Host.start().get();
		EQ.presetList.performItemClick(null, 6, 6);
		Equalizer equalizer = Host.effect(eq, "equalizer");

		// Bypass zeroes the equalizer levels while the sliders keep ROCK; a second press brings
		// band 3 back to 719.
		EQ.getBypassButton().performClick();
		assertTrue(EQ.getBypassButton().isSelected());
		assertEquals(0, equalizer.getBandLevel((short) 3));
		assertEquals(ROCK, Host.positions(eq));

		EQ.getBypassButton().performClick();
		assertEquals(719, equalizer.getBandLevel((short) 3));

		EQ.getBypassButton().performClick();
		// Moving a slider while bypassed ends bypass and restores the equalizer levels.
		EQ.getBandSliders(eq)[6].setProgress(21);
		assertFalse(EQ.getBypassButton().isSelected());
		assertEquals(719, equalizer.getBandLevel((short) 3));
	}
}
