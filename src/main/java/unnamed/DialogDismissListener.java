package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.ManualConnect;

/**
 * Closes the activity that only hosts the dialog once the dialog is gone.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
	private ManualConnect connect;

	public DialogDismissListener(ManualConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on any dismissal, including back and outside taps, so closing the dialog always
		// closes this activity.
		connect.finish();
	}
}
