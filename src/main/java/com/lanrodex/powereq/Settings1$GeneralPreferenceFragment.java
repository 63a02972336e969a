/*
 * Loads one preference XML chosen by the "settings" argument. Playback, misc and connect match
 * without regard to case, while interface matches only exactly.
 */
package com.lanrodex.powereq;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class Settings1$GeneralPreferenceFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			String s = getArguments().getString("settings");
			// -1 remains only when no name matches, and then no XML resource is named.
			int settingsToLoad = -1;

			if ("prefs_playback".equalsIgnoreCase(s))
				settingsToLoad = R.xml.pref_playback;

			else if ("prefs_misc".equalsIgnoreCase(s))
				settingsToLoad = R.xml.pref_misc;

			else if ("prefs_interface".equals(s))
				settingsToLoad = R.xml.pref_interface;

			else if ("prefs_connect".equalsIgnoreCase(s))
				settingsToLoad = R.xml.pref_connect;

			addPreferencesFromResource(settingsToLoad);
		}
	}
