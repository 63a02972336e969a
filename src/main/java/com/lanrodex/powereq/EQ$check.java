/*
 * Handles notification button broadcasts by the integer extra "notif_action_extra", acting on EQ's
 * static views only when they exist. Action 3 sends the package-local "fis3ef" broadcast and
 * dismisses notification 111. Action 4 clicks the bypass button, and 5 turns the power switch back
 * on. Action 14 clicks the device label and dismisses notification 11. A missing extra reads as 0
 * and falls to the default, which does nothing.
 */
package com.lanrodex.powereq;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EQ$check extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("notif_action_extra", 0)) {
            case 3:
                if (EQ.presetList != null) {
                    Intent i = new Intent("fis3ef");
                    // setPackage limits delivery to receivers inside this app.
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                }
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(111);
                return;
            case 4:
                if (EQ.getBypassButton() != null) {
                    EQ.getBypassButton().callOnClick();
                    return;
                }
                return;
            case 5:
                if (EQ.powerSwitch != null) {
                    if (EQ.powerSwitch.isChecked()) {
                        // Unchecking and then checking again makes two state changes, so a
                        // checked-change listener runs even when the switch was already on.
                        EQ.powerSwitch.setChecked(false);
                        EQ.powerSwitch.setChecked(true);
                        return;
                    }
                    EQ.powerSwitch.setChecked(true);
                    return;
                }
                return;
            case 14:
                if (EQ.deviceLabel != null) {
                    EQ.deviceLabel.callOnClick();
                }
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(11);
                return;
            default:
                return;
        }
    }
}
