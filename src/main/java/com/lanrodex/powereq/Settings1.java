/*
 * Preference screen whose headers come from pref_headers. isValidFragment limits header fragments
 * to the plain and General fragments. Above API 35 it registers a SettingsBackCallback with the
 * back dispatcher in onCreate and unregisters it in onDestroy. Pressing back returns RESULT_OK
 * with the intent that started the activity.
 */
package com.lanrodex.powereq;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.window.OnBackInvokedDispatcher;

import java.util.List;

import unnamed.SettingsBackCallback;

public class Settings1 extends PreferenceActivity {

	private SettingsBackCallback backCallback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 35 and below no callback is registered, and back goes through onBackPressed.
		if (Build.VERSION.SDK_INT > 35) {
			try {
				backCallback = new SettingsBackCallback(this);
				if (backCallback != null)
					getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
							OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (Build.VERSION.SDK_INT > 35) {
				if (backCallback != null) {
					// Unregistering the same instance registered in onCreate lets the dispatcher
					// drop its reference to this activity.
					getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
					backCallback = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// PreferenceActivity refuses to load any fragment class this returns false for, so a new
		// settings fragment must be listed here.
		return PreferenceFragment.class.getName().equals(fragmentName)
				|| Settings1$GeneralPreferenceFragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super, because super finishes the activity.
		setResult(RESULT_OK, getIntent());
		super.onBackPressed();
	}
}
