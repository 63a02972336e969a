/*
 * Button listener for a dialog that closes it on click; the button index and the equalizer take no
 * part.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

public class CloseDialogListener implements DialogInterface.OnClickListener {
    private EQ equalizer;

    public CloseDialogListener(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
