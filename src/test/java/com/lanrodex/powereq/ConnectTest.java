/*
 * Robolectric tests of how EQ follows media apps that broadcast an audio effect control session.
 * They cover which session EQ attaches to, what its label and toast say, and how Global mode,
 * lock-connect and unknown packages change that. Two fake players are installed before each test.
 * openSession sends the broadcast a player would and runs the main looper, so EQ's receiver has
 * handled it before the checks.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.audiofx.AudioEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A media app opening an effect session connects EQ to it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends Host {

	/**
	 * Set by each test, which starts its own EQ.
	 */
	private EQ eq;

	@Before
	public void installPlayers() {
		install("Player");
		install("Radio");
	}

	/** Makes a media app known to the package manager, as an installed player is. */
	static void install(String name) {
		// The package name is the lowercased name under com.example, so install("Radio") gives
		// com.example.radio. nonLocalizedLabel is the text the tests expect EQ to show for that
		// app.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example." + name.toLowerCase();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static void openSession(EQ eq, int session, String packageName) {
		Intent open = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		open.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, session);
		open.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, packageName);
		eq.sendBroadcast(open);
		// An idle of 0 ms runs only work already due, which includes delivering the broadcast.
		Host.idle(0);
	}

	@Test
	public void playerSessionMovesTheEffectsAndTheLabelShowsTheApp() throws Exception {
		eq = Host.start().get();
		openSession(eq, 42, "com.example.player");

		assertEquals(42, EQ.getSessionId(eq));
		assertEquals("Player", EQ.deviceLabel.getText().toString());
		assertEquals("PowerEQ connected to: Player", ShadowToast.getTextOfLatestToast());
		assertTrue(EQ.activeApps.contains("Player"));
		assertNotNull(Host.effect(eq, "equalizer"));

		// Power off then on is expected to drop back to Global with session 0 and to post
		// notification 11, which offers to reconnect to the last app.
		EQ.powerSwitch.performClick();
		EQ.powerSwitch.performClick();
		assertEquals("Global", EQ.deviceLabel.getText().toString());
		assertEquals(0, EQ.getSessionId(eq));
		Notification connect = Host.notification(eq, 11);
		assertEquals("Tap to connect to Player", connect.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the notification's intent must clear notification 11 and reattach to session 42.
		connect.contentIntent.send();
		Host.idle(0);
		assertNull(Host.notification(eq, 11));
		assertEquals(42, EQ.getSessionId(eq));
		assertEquals("Player", EQ.deviceLabel.getText().toString());
	}

	@Test
	public void globalModeOnlyStoresTheSession() {
		// commit writes synchronously, so EQ sees the flag when it starts.
		Host.prefs().edit().putBoolean("isGlobal", true).commit();
		eq = Host.start().get();
		openSession(eq, 42, "com.example.player");

		assertEquals(0, EQ.getSessionId(eq));
		// In Global mode the session is kept as route id 42 while the effects stay on session 0,
		// and a tap on the label does not move them.
		assertEquals(42, EQ.getRouteId(eq));
		assertEquals("Global", EQ.deviceLabel.getText().toString());
		EQ.deviceLabel.performClick();
		assertEquals(0, EQ.getSessionId(eq));
	}

	@Test
	public void lockConnectKeepsTheFirstAppUntilEqIsBackOnGlobal() {
		Host.prefs().edit().putBoolean("isLockConnect", true).commit();
		eq = Host.start().get();
		openSession(eq, 42, "com.example.player");
		// With lock-connect on, the radio's session 77 is ignored while the player is connected.
		openSession(eq, 77, "com.example.radio");

		assertEquals(42, EQ.getSessionId(eq));
		assertEquals("Player", EQ.deviceLabel.getText().toString());
		assertEquals("com.example.player", EQ.getDeviceAddress(eq));

		// Off then on returns to Global, which releases the lock, so the radio's session is then
		// taken.
		EQ.powerSwitch.performClick();
		EQ.powerSwitch.performClick();
		openSession(eq, 77, "com.example.radio");
		assertEquals(77, EQ.getSessionId(eq));
		assertEquals("Radio", EQ.deviceLabel.getText().toString());
	}

	@Test
	public void unknownPackageShowsUnknownMediaAndMissingSessionIsGlobal() {
		eq = Host.start().get();
		openSession(eq, 42, "com.example.gone");
		assertEquals("Unknown Media", EQ.deviceLabel.getText().toString());

		// A broadcast without EXTRA_AUDIO_SESSION is expected to leave EQ on session 0.
		Intent open = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		open.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.example.player");
		eq.sendBroadcast(open);
		Host.idle(0);
		assertEquals(0, EQ.getSessionId(eq));
	}
}
