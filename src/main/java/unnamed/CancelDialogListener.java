/*
 * Dialog button listener whose only effect is to dismiss the dialog it belongs to, whichever
 * button index arrives.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    private EQ equalizer;

    public CancelDialogListener(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
