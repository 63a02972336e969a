/*
 * Handles widget button broadcasts keyed by "notif_action_extra". Actions 8 and 9 step EQ's preset
 * list back or forward with wraparound by simulating a row click. Action 10 reapplies the power
 * switch, or launches the app when the EQ screen's views are gone. Action 11 sends the
 * package-local "fis3ef" broadcast.
 */
package com.lanrodex.powereq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyWidgetProvider$widAction extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("notif_action_extra", 0)) {
			case 8:
				if (EQ.presetList != null) {
					try {
					int i = 0;
					// With 5 presets and row 3 checked, this picks 2. Row 0, or -1 when nothing is
					// checked, wraps to the last row, 4.
					if (EQ.presetList.getCheckedItemPosition() > 0) {
						i = EQ.presetList.getCheckedItemPosition() - 1;
					} else {
						i = EQ.presetList.getCount() - 1;
					}
					// A null view and id -1 run the list's item-click handling as if the row were
					// tapped; setSelection then scrolls the list to it.
					EQ.presetList.performItemClick(null, i, -1);
					EQ.presetList.setSelection(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 9:
				if (EQ.presetList != null) {
					try {
					int i = 0;
					// With 5 presets, row 4 wraps to 0, and -1 (nothing checked) moves to row 0.
					if (EQ.presetList.getCheckedItemPosition() < EQ.presetList.getCount() - 1) {
						i = EQ.presetList.getCheckedItemPosition() + 1;
					} else {
						i = 0;
					}
					EQ.presetList.performItemClick(null, i, -1);
					EQ.presetList.setSelection(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 10:
				if (EQ.powerSwitch != null) {
					if (EQ.powerSwitch.isChecked()) {
						EQ.powerSwitch.setChecked(false);
						EQ.powerSwitch.setChecked(true);
					} else {
						EQ.powerSwitch.setChecked(true);
					}
					Toast.makeText(context, "EQ Re-checked", Toast.LENGTH_SHORT).show();

				} else {
					// The EQ screen is not alive here, so the app is opened instead of reapplying
					// the switch.
					Intent launchI = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					context.startActivity(launchI);
				}
				break;
			case 11:
				if (EQ.presetList != null) {
						Intent i = new Intent("fis3ef");
						i.setPackage(context.getPackageName());
						context.sendBroadcast(i);
				}
				break;
			}	
		}
	}
