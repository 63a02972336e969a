/*
 * Checks that the settings activity opened from EQ's menu shows four header screens with their
 * preferences, and that EQ reapplies the changed values when the activity returns. openHeader taps
 * a header, runs pending fragment transactions, and hands back the newest fragment, so a test can
 * edit preferences directly. The second test checks each screen's exact preference keys and which
 * fragment class names Settings1 accepts.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.PopupMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;

/** The settings screens and EQ re-applying them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

	/** Taps a header of Settings1 and returns the preference screen it shows. */
	static PreferenceFragment openHeader(Settings1 settings, int position) {
		// Headers come from the activity's list adapter in the order they are shown.
		PreferenceActivity.Header header = (PreferenceActivity.Header) settings.getListAdapter().getItem(position);
		settings.onHeaderClick(header, position);
		// Without this, the fragment would not be attached yet and the last fragment could still
		// be the previous screen.
		settings.getFragmentManager().executePendingTransactions();
		List<Fragment> fragments = settings.getFragmentManager().getFragments();
		return (PreferenceFragment) fragments.get(fragments.size() - 1);
	}

	@Test
	public void menuSettingsOpensFourScreensAndEqReappliesThemOnReturn() {
		EQ eq = Host.start().get();
		// Preset, gain and bass are changed before opening settings so there is live state for EQ
		// to reapply afterwards.
		EQ.presetList.performItemClick(null, 6, 6);
		EQ.getGainSlider(eq).setProgress(20);
		EQ.getBassCheck(eq).performClick();
		EQ.getMenuButton(eq).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.player_settings));
		// EQ starts Settings1 for a result with request code 10.
		IntentForResult opened = shadowOf(eq).getNextStartedActivityForResult();
		assertEquals(10, opened.requestCode);
		assertEquals(Settings1.class.getName(), opened.intent.getComponent().getClassName());

		ActivityController<Settings1> controller = Robolectric.buildActivity(Settings1.class, opened.intent).setup();
		Settings1 settings = controller.get();
		assertEquals(4, settings.getListAdapter().getCount());
		PreferenceFragment playback = openHeader(settings, 0);
		((ListPreference) playback.findPreference("eqIntensity")).setValue("0");
		((ListPreference) playback.findPreference("ampIntensity")).setValue("3");
		((ListPreference) playback.findPreference("bassRange")).setValue("0");
		((CheckBoxPreference) playback.findPreference("isBandOverlap")).setChecked(true);
		PreferenceFragment look = openHeader(settings, 1);
		((ListPreference) look.findPreference("eqColor")).setValue("2");
		assertNotNull(openHeader(settings, 2).findPreference("isLockConnect"));
		((CheckBoxPreference) openHeader(settings, 3).findPreference("isGainUltra")).setChecked(true);

		// Each back press pops one header screen, then finishes the activity; the cap of 5 ends
		// the loop even if finishing never happens.
		for (int screens = 0; screens < 5 && !settings.isFinishing(); screens++) {
			settings.onBackPressed();
			settings.getFragmentManager().executePendingTransactions();
		}
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Hands the result to EQ by hand, which is the point where it reapplies the new settings.
		shadowOf(eq).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		Equalizer equalizer = Host.effect(eq, "equalizer");
		// ROCK band 3 with overlap (width 20) and the weakest intensity (3.5): sliders 6 and 7 at +6 and +9 dB.
		assertEquals(440, equalizer.getBandLevel((short) 3));
		// eqColor "2" is expected to paint the layout in eq_main3.
		assertEquals(eq.getResources().getColor(R.color.eq_main3, null),
				((ColorDrawable) EQ.getEqLayout(eq).getBackground()).getColor());
		DynamicsProcessing dynamics = Host.effect(eq, "dynamics");
		assertEquals(10f, dynamics.getInputGainByChannelIndex(0), 0.01f);
		// bassRange "0" shows up as a 20 Hz cutoff on the first post-EQ band of channel 0.
		assertEquals(20f, dynamics.getPostEqBandByChannelIndex(0, 0).getCutoffFrequency(), 0.01f);
		// With ultra on, gain position 21 gives (21 - 15) * 100 * 3 = 1800 mB.
		assertEquals(21, EQ.getGainSlider(eq).getProgress());
		assertEquals(1800, (int) ((LoudnessEnhancer) Host.effect(eq, "loudness")).getTargetGain());
	}

	@Test
	public void eachHeaderLoadsItsScreenAndOnlyTheAppsFragmentsAreValid() {
		Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
		String[][] keys = {
				{"eqIntensity", "ampIntensity", "bassRange", "isBandOverlap"},
				{"eqColor", "eqSliders", "isVis", "isVisType", "visColor", "isVisThin"},
				{"isGlobal", "isLockConnect", "isWiredAutoClose", "isBtAutoClose"},
				{"isGainUltra", "isGainGlobal"}};
		for (int header = 0; header < keys.length; header++) {
			PreferenceFragment screen = openHeader(settings, header);
			// Matching the count as well as each key means a screen may hold no extra preferences.
			assertEquals(keys[header].length, screen.getPreferenceScreen().getPreferenceCount());
			for (String key : keys[header]) assertNotNull(key, screen.findPreference(key));
		}

		// Only the app's own fragment and the base PreferenceFragment pass; any other class name
		// is rejected.
		assertTrue(settings.isValidFragment(Settings1$GeneralPreferenceFragment.class.getName()));
		assertTrue(settings.isValidFragment(PreferenceFragment.class.getName()));
		assertFalse(settings.isValidFragment("com.example.OtherFragment"));
	}
}
