/*
 * Applies a preset from a file list dialog. The clicked index picks a file, and its first 11 bytes
 * are read as slider positions for ten bands and the gain. The previous state is saved for undo,
 * in-range bytes are set on the sliders, and the result is stored under the checked preset's key.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoadPresetListener implements DialogInterface.OnClickListener {
    private EQ equalizer;
    private final File[] files;

    public LoadPresetListener(EQ equalizer, File[] files) {
        this.equalizer = equalizer;
        this.files = files;
    }

    // read levels from the selected file
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            //open file
            FileInputStream fis = new FileInputStream(files[which]);
            // Bytes past the 11th are ignored; slots the read does not fill keep their initial 0
            // and then pass the range check as position 0.
            byte[] buffer = new byte[11];
            //read data into buffer
            fis.read(buffer);
            fis.close();

            //apply values to sliders
            EQ.runSaveUndoState(equalizer);
            for (int i = 0; i < 11; i++) {
                //ignore values outside the slider range
                if (buffer[i] < 0 || buffer[i] > 30) {
                    continue;
                }
                if (i < 10) {
                    EQ.getBandSliders(equalizer)[i].setProgress(buffer[i]);
                } else {
                    EQ.getGainSlider(equalizer).setProgress(buffer[i]);
                }
            }

            //store the levels for the checked preset
            int curr = EQ.presetList.getCheckedItemPosition();
            // The key is "levels" plus the checked row, e.g. "levels2" for the third preset.
            EQ.saveLevelsOf(equalizer, "levels" + curr);
            //inform user
            EQ.showToastOf(equalizer, "Settings applied", "SUCCESS");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            EQ.showToastOf(equalizer, "Failed to open file", "ERROR");
        } catch (IOException e) {
            e.printStackTrace();
            EQ.showToastOf(equalizer, "Failed to read file", "ERROR");
        }
    }
}
