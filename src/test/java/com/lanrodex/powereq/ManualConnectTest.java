/*
 * Robolectric test of the ManualConnect dialog after EQ has seen one player and been switched back
 * to Global. The dialog lists that app. CANCEL closes it without connecting, and CONNECT
 * reattaches EQ to session 42 and finishes.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** ManualConnect lists the detected media apps and connects EQ to the recent one. */
@RunWith(RobolectricTestRunner.class)
public class ManualConnectTest extends Host {

	@Test
	public void detectedAppIsListedConnectConnectsAndCancelChangesNothing() {
		ConnectTest.install("Player");
		EQ eq = Host.start().get();
		ConnectTest.openSession(eq, 42, "com.example.player");
		// Power off and on leaves session 0 but keeps Player among the detected apps.
		EQ.powerSwitch.performClick();
		EQ.powerSwitch.performClick();
		assertEquals(0, EQ.getSessionId(eq));

		ActivityController<ManualConnect> cancelled = Robolectric.buildActivity(ManualConnect.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the list of detected app labels.
		ListView apps = (ListView) shadowOf(dialog).getView();
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("Player", apps.getAdapter().getItem(0));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertTrue(cancelled.get().isFinishing());
		assertEquals(0, EQ.getSessionId(eq));
		cancelled.pause().stop().destroy();
		// Once the cancelled dialog's activity is destroyed, the detected-apps list is expected to
		// be null, so the session is opened again before the second dialog.
		assertNull(EQ.activeApps);

		ConnectTest.openSession(eq, 42, "com.example.player");
		EQ.powerSwitch.performClick();
		EQ.powerSwitch.performClick();
		ActivityController<ManualConnect> connected = Robolectric.buildActivity(ManualConnect.class).setup();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// CONNECT must reattach to session 42 and finish its activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertEquals(42, EQ.getSessionId(eq));
		assertEquals("Player", EQ.deviceLabel.getText().toString());
		assertTrue(connected.get().isFinishing());
	}
}
