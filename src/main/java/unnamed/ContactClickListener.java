/*
 * Builds a SENDTO intent with a bare mailto: address, so only mail apps match it, and sets the app
 * name as the subject. It starts the intent from the Lic activity; when no app can take it, the
 * failure is only logged.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanrodex.powereq.Lic;
import com.lanrodex.powereq.R;

/**
 * Opens an e-mail to write, about the app, in the user's mail app.
 */
public class ContactClickListener implements View.OnClickListener {
	private Lic about;

	public ContactClickListener(Lic about) {
		this.about = about;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, about.getString(R.string.app_name));
		try {
			about.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
}
