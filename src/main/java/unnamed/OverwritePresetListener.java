/*
 * Confirm button of the replace dialog: writes the current bands to the existing file for the
 * preset at the given position, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

import java.io.File;

public class OverwritePresetListener implements DialogInterface.OnClickListener {
    private EQ equalizer;
    private final File file;
    private final int position;

    public OverwritePresetListener(EQ equalizer, File file, int position) {
        this.equalizer = equalizer;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EQ.saveBandsToFileOf(equalizer, file, position);
        dialog.dismiss();
    }
}
