/*
 * Marks the alert as acknowledged when its OK button is clicked, by saving isAlerted as true in
 * the preferences of the stored equalizer, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

public class AlertOkListener implements DialogInterface.OnClickListener {
	private EQ equalizer;

	public AlertOkListener(EQ equalizer) {
		this.equalizer = equalizer;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// A new editor is stored first because the next two lines read it back through getEditor.
		EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
		EQ.getEditor(equalizer).putBoolean("isAlerted", true);
		EQ.getEditor(equalizer).apply();
		dialog.dismiss();
	}
}
