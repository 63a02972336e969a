/*
 * Starts the launcher screen and checks its first state: 25 preset rows, the band frequency
 * labels, the power switch and equalizer switched on, session 0, and a request for the
 * notification permission. The Quick Start dialog is confirmed once and stored as seen, so a
 * second start in the same test opens no dialogs.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.audiofx.Equalizer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen starts, shows its presets and bands, and asks first-run questions once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

	@Test
	public void startShowsPresetsBandsAndFirstRunDialogOnce() {
		ActivityController<EQ> controller = Host.start();
		EQ eq = controller.get();

		// The 25 rows run from Custom 1 at 0 to Custom 10 at 24, with built-in presets such as
		// ROCK and CRUNCH in between.
		assertEquals(25, EQ.presetList.getCount());
		assertEquals("Custom 1", EQ.presetList.getItemAtPosition(0));
		assertEquals("ROCK", EQ.presetList.getItemAtPosition(6));
		assertEquals("CRUNCH", EQ.presetList.getItemAtPosition(20));
		assertEquals("Custom 10", EQ.presetList.getItemAtPosition(24));
		// On a first run the first row is the checked preset.
		assertEquals(0, EQ.presetList.getCheckedItemPosition());
		assertEquals("32", ((TextView) eq.findViewById(R.id.freq1)).getText().toString());
		assertEquals("16k", ((TextView) eq.findViewById(R.id.freq10)).getText().toString());
		assertEquals("GAIN", ((TextView) eq.findViewById(R.id.freq0)).getText().toString());
		assertTrue(EQ.powerSwitch.isChecked());
		Equalizer equalizer = Host.effect(eq, "equalizer");
		assertTrue(equalizer.getEnabled());
		assertEquals(0, EQ.getSessionId(eq));
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(eq).getLastRequestedPermission().requestedPermissions[0]);

		AlertDialog quickStart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quick Start", shadowOf(quickStart).getTitle().toString());
		// Presses the positive button on every dialog still showing, since more than one can open
		// at start.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		Host.idle(0);
		assertTrue(EQ.getPrefs(eq).getBoolean("isAlerted", false));
		// Tearing down the screen and resetting the shadow dialog list makes the later check see
		// only dialogs from the second start.
		controller.pause().stop().destroy();
		ShadowDialog.reset();

		Host.start();
		// The stored "isAlerted" flag stops the first-run dialogs from opening again.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}
}
