/*
 * Listener that dismisses its dialog on any button press, ignoring which button was pressed and
 * changing no equalizer state.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    private EQ equalizer;

    public DismissDialogListener(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
