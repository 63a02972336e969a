/*
 * Robolectric tests of EQ's reaction to wired headset plugs and to Bluetooth connects and
 * disconnects. When a rule is stored in preferences, the matching event checks that rule's preset
 * in the preset list, and the auto-close rules finish EQ. Events go out as real broadcasts and the
 * looper is idled, so EQ's receivers run before each check.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Headset and Bluetooth events select the preset their rule names, or close the app. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTest extends Host {

	private static void send(EQ eq, Intent intent) {
		eq.sendBroadcast(intent);
		Host.idle(0);
	}

	private static Intent plug(int state) {
		// The system sends state 1 for plugged and 0 for unplugged.
		return new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state);
	}

	private static Intent bluetooth(String action, int deviceClass) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// BluetoothClass has no public int constructor, so reflection builds one with the given
		// device class.
		Shadows.shadowOf(device).setBluetoothClass(
				ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
		return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}

	@Test
	public void wiredHeadsetPlugAndUnplugSelectTheirPresets() {
		// Wired connect is to select preset 7 and wired disconnect preset 3.
		Host.prefs().edit().putBoolean("isWiredSelect", true).putInt("isWiredSelectPos", 7)
				.putBoolean("isWiredDeselect", true).putInt("isWiredDeselectPos", 3).commit();
		EQ eq = Host.start().get();

		send(eq, plug(1));
		assertEquals(7, EQ.presetList.getCheckedItemPosition());
		send(eq, plug(0));
		assertEquals(3, EQ.presetList.getCheckedItemPosition());
		// A plug intent without the state extra must leave the selection alone.
		send(eq, new Intent(AudioManager.ACTION_HEADSET_PLUG));
		assertEquals(3, EQ.presetList.getCheckedItemPosition());
	}

	@Test
	public void bluetoothAudioDeviceSelectsItsPresetsAndOtherDevicesDoNot() {
		Host.prefs().edit().putBoolean("isBtSelect", true).putInt("isBtSelectPos", 9)
				.putBoolean("isBtDeselect", true).putInt("isBtDeselectPos", 11).commit();
		EQ eq = Host.start().get();
		int before = EQ.presetList.getCheckedItemPosition();

		// A smartphone is not an audio device, so its connect must change nothing, while
		// headphones and car audio trigger the rules.
		send(eq, bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.PHONE_SMART));
		assertEquals(before, EQ.presetList.getCheckedItemPosition());
		send(eq, bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
		assertEquals(9, EQ.presetList.getCheckedItemPosition());
		send(eq, bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO));
		assertEquals(11, EQ.presetList.getCheckedItemPosition());
	}

	@Test
	public void noRuleNoChangeAndAutoCloseFinishes() {
		EQ eq = Host.start().get();
		send(eq, plug(1));
		send(eq, bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
		// With no rules, the selection stays at preset 0 and EQ keeps running.
		assertEquals(0, EQ.presetList.getCheckedItemPosition());
		assertFalse(eq.isFinishing());

		// The flag is written after EQ started, so EQ must read it when the event arrives, not
		// only at start.
		Host.prefs().edit().putBoolean("isWiredAutoClose", true).commit();
		send(eq, plug(0));
		assertTrue(eq.isFinishing());

		// A second EQ is started because the first one is finishing.
		eq = Host.start().get();
		Host.prefs().edit().putBoolean("isBtAutoClose", true).commit();
		send(eq, bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
		assertTrue(eq.isFinishing());
	}
}
