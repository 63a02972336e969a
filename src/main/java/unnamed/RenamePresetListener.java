/*
 * Applies a rename from the dialog's text field. A non-empty name replaces the entry at position
 * in the preset names list, the adapter is rebuilt, the current preset selection is restored, and
 * the name is saved under "customSet" plus the position. The dialog closes in every case.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanrodex.powereq.EQ;

public class RenamePresetListener implements DialogInterface.OnClickListener {
    private EQ equalizer;
    private final EditText editText;
    private final int position;

    public RenamePresetListener(EQ equalizer, EditText editText, int position) {
        this.equalizer = equalizer;
        this.editText = editText;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //get new name, refresh preset list, update saved presets
        String newName = editText.getText().toString();

        if (!newName.isEmpty() && !EQ.getPresetNames(equalizer).isEmpty()) {
            // Removing then adding at the same index keeps the other entries in place.
            EQ.getPresetNames(equalizer).remove(position);
            EQ.getPresetNames(equalizer).add(position, newName);
            EQ.presetList.setAdapter(new EqListAdapter(equalizer, EQ.getPresetNames(equalizer)));
            EQ.selectPresetOf(equalizer, EQ.getPresetIndex(equalizer));
            EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
            EQ.getEditor(equalizer).putString("customSet" + position, newName);
            EQ.getEditor(equalizer).apply();
        }
        dialog.dismiss();
    }

}
