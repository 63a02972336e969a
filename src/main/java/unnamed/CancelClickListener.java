package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.ManualConnect;

/**
 * CANCEL: only dismisses the dialog; its dismiss listener closes the activity.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
	private ManualConnect connect;

	public CancelClickListener(ManualConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// EQ is left as it was. Dismissing fires DialogDismissListener, which finishes
		// ManualConnect.
		dialog.dismiss();
	}
}
