/*
 * Records, when the dialog's OK button is clicked, that the isNew11 notice was seen and deletes
 * the isNew10 key from the preferences of the stored equalizer, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;

public class NewFeatureOkListener implements DialogInterface.OnClickListener {
	private EQ equalizer;

	public NewFeatureOkListener(EQ equalizer) {
		this.equalizer = equalizer;
	}


	@Override
	public void onClick(DialogInterface dialog, int id) {
		EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
		EQ.getEditor(equalizer).putBoolean("isNew11", true);
		EQ.getEditor(equalizer).apply();
		// The removal is made on the same editor and saved by the second apply.
		EQ.getEditor(equalizer).remove("isNew10");
		EQ.getEditor(equalizer).apply();
		dialog.dismiss();
	}
}
