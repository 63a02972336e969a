/*
 * Confirm button of a warning dialog: records the "isAlerted3" preference as true on the
 * equalizer's preferences, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

public class AlertAcknowledgeListener implements DialogInterface.OnClickListener {
    private EQ equalizer;

    public AlertAcknowledgeListener(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //confirmation of warning dialog
        //ensure that this dialog won't be show again
        EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
        EQ.getEditor(equalizer).putBoolean("isAlerted3", true);
        EQ.getEditor(equalizer).apply();
        dialog.dismiss();
    }
}
