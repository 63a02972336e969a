/*
 * Handles a system back gesture in Settings1 by running its onBackPressed logic and then finishing
 * it.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.lanrodex.powereq.Settings1;

public class SettingsBackCallback implements OnBackInvokedCallback {

	private Settings1 settings;

	public SettingsBackCallback(Settings1 settings){
		this.settings = settings;
	}

	@Override
	public void onBackInvoked() {
		settings.onBackPressed();
		settings.finish();
	}

}
