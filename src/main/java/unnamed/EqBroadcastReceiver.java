/*
 * Handles four kinds of broadcast: audio-effect session open and close, the custom "fis3ef"
 * action, wired headset plugging, and Bluetooth ACL connect and disconnect. For a session
 * broadcast it records the new session id and package through EQ's accessors. Unless global mode
 * is on, it may then restore the previous session while locked, apply effects, and announce a
 * newly connected app. Headset and Bluetooth handling runs only when the matching preference flags
 * are set. Every exception is caught and printed, so onReceive never throws.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.lanrodex.powereq.EQ;

import java.util.ArrayList;

public class EqBroadcastReceiver extends BroadcastReceiver {
	private EQ equalizer;
	public EqBroadcastReceiver(EQ equalizer) {
		this.equalizer = equalizer;
	}

	@Override
	public void onReceive(Context context, android.content.Intent intent) {
		try {
			String action = intent.getAction();
			if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(action)
					|| AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {

				// The label is read before any state changes, so it still shows the previous
				// connection when compared further down.
				String deviceLbl = (String) EQ.deviceLabel.getText();
				// The previous package and session id are saved so the lock check can put them
				// back.
				String prevDevAddr = EQ.getDeviceAddress(equalizer);
				int prevRouteId = EQ.getRouteId(equalizer);

				// The id falls back to 0 when the broadcast carries no session extra.
				EQ.setRouteId(equalizer, intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));

				// The sending package name is what gets stored through setDeviceAddress.
				EQ.setDeviceAddress(equalizer, intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME));

				if (!EQ.isGlobal(equalizer)) {
					String appLabel = EQ.getAppLabelOf(equalizer, EQ.getDeviceAddress(equalizer));
					if (EQ.isLockConnect(equalizer)) {
						// Keep the previous session while locked to another app
						if (prevDevAddr != null && !prevDevAddr.equals(EQ.getDeviceAddress(equalizer)) && !"Global".equals(deviceLbl)
								&& EQ.isRestored(equalizer)) {
							EQ.setDeviceAddress(equalizer, prevDevAddr);
							EQ.setRouteId(equalizer, prevRouteId);
							return;
						}
						// This runs once a package is accepted. After it, a broadcast from a
						// different package is reverted while the lock holds and the label is not
						// "Global".
						EQ.setRestored(equalizer, true);
					}
					// Effects are applied only when the new id differs from getSessionId, so no
					// effect is applied for a matching id.
					if (EQ.getRouteId(equalizer) != EQ.getSessionId(equalizer)) {

						EQ.applyEffectsOf(equalizer, EQ.getRouteId(equalizer), EQ.getDeviceAddress(equalizer), appLabel);
					}
					// The toast, the list append and the notification update run only when the app
					// label differs from the label currently shown.
					if (!appLabel.equals(deviceLbl)) {

						EQ.showToastOf(equalizer, "PowerEQ connected to: " + appLabel, null);
						// The list is created on first use. Labels are appended with no duplicate
						// check.
						if (EQ.activeApps == null) EQ.activeApps = new ArrayList();
						EQ.activeApps.add(appLabel);

						EQ.runUpdateNotification(equalizer);
					}
				}
			} else if ("fis3ef".equals(action)) {
				equalizer.finish();
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// In the headset intent, state 0 means unplugged and 1 means plugged. The default
				// of -1 matches neither case, so nothing happens.
				switch (intent.getIntExtra("state", -1)) {
					case 0:
						// Auto-close is checked first, so deselect runs only when auto-close is
						// off.
						if (EQ.getPrefs(equalizer).getBoolean("isWiredAutoClose", false)) {
							equalizer.finish();
						} else if (EQ.getPrefs(equalizer).getBoolean("isWiredDeselect", false)) {
							int lastItemPos = EQ.getPrefs(equalizer).getInt("isWiredDeselectPos", 0);

							// A simulated tap runs the list's click handling for the saved
							// position, which defaults to 0. The list then scrolls to that
							// position.
							EQ.presetList.performItemClick(null, lastItemPos, -1);
							EQ.presetList.setSelection(lastItemPos);
						}
						break;
					case 1:
						if (EQ.getPrefs(equalizer).getBoolean("isWiredSelect", false)) {
							int lastItemPos1 = EQ.getPrefs(equalizer).getInt("isWiredSelectPos", 0);
							EQ.presetList.performItemClick(null, lastItemPos1, -1);
							EQ.presetList.setSelection(lastItemPos1);
						}
						break;
				}
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				if (EQ.getPrefs(equalizer).getBoolean("isBtSelect", false)) {
					try {
						EQ.handleBluetoothOf(equalizer, intent, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// Either flag is enough. The handler receives false here and true on connect.
				if (EQ.getPrefs(equalizer).getBoolean("isBtAutoClose", false)
						|| EQ.getPrefs(equalizer).getBoolean("isBtDeselect", false)) {
					try {
						EQ.handleBluetoothOf(equalizer, intent, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
