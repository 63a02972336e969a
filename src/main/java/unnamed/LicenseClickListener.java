/*
 * Builds a new AlertDialog on the Lic activity at each tap, with the launcher icon, the
 * license_text string as its message and an OK button that only closes it.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.lanrodex.powereq.Lic;
import com.lanrodex.powereq.R;

/**
 * Shows the app's licence text in a dialog.
 */
public class LicenseClickListener implements View.OnClickListener {
	private Lic about;

	public LicenseClickListener(Lic about) {
		this.about = about;
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(about);
		alert.setIcon(R.mipmap.ic_launcher);
		alert.setTitle("License");
		alert.setMessage(R.string.license_text);
		alert.setPositiveButton("OK", null);
		alert.show();
	}
}
