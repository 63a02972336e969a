/*
 * Robolectric tests of three entry points: the About item in EQ's popup menu and the two buttons
 * in Lic, the LaunchEq activity, and NotifService, which EQ's destruction stops. Each test drives
 * real activities or services through Robolectric controllers. It reads what they started or
 * posted from shadow objects.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** About, LaunchEq and the background service. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndLaunchTest extends Host {

	@Test
	public void menuAboutOpensLicWhoseLinesShowTheLicenceAndWriteAnEmail() {
		EQ eq = Host.start().get();
		// Drops the intents queued while EQ started, so getNextStartedActivity below returns the
		// one the menu item starts.
		shadowOf(eq).clearNextStartedActivities();
		EQ.getMenuButton(eq).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's click listener directly with the About item, as a tap on that item
		// would.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.player_about));
		Intent about = shadowOf(eq).getNextStartedActivity();
		assertEquals(Lic.class.getName(), about.getComponent().getClassName());

		// Lic is built from the intent the menu produced, so it runs as it would after the tap.
		Lic lic = Robolectric.buildActivity(Lic.class, about).setup().get();
		lic.findViewById(R.id.player_license).performClick();
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(licence.isShowing());
		assertEquals(lic.getString(R.string.license_text), shadowOf(licence).getMessage().toString());

		lic.findViewById(R.id.player_contact).performClick();
		Intent mail = shadowOf(lic).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}

	@Test
	public void launchEqStartsTheLauncherActivityAndFinishes() {
		LaunchEq launch = Robolectric.buildActivity(LaunchEq.class).setup().get();
		Intent started = shadowOf(launch).getNextStartedActivity();
		assertEquals(EQ.class.getName(), started.getComponent().getClassName());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void notifServiceRunsInTheForegroundAndClosingEqStopsIt() {
		// Passes flags 0 and start id 1; NotifService never reads the intent.
		Service service = Robolectric.buildService(NotifService.class).create().startCommand(0, 1).get();
		assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("CH3", notification.getChannelId());
		// getSavedIntent reads back the intent wrapped in the content PendingIntent, which must
		// target EQ.
		assertEquals(EQ.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		ActivityController<EQ> controller = Host.start();
		// Destroying EQ is expected to stop the service; the application's stopped-service queue
		// shows which one stopped.
		controller.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(NotifService.class.getName(), stopped.getComponent().getClassName());
	}
}
