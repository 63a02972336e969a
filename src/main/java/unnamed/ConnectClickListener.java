package unnamed;

import android.content.DialogInterface;

import com.lanrodex.powereq.EQ;
import com.lanrodex.powereq.ManualConnect;

/**
 * CONNECT: connects EQ to the recent app, as the connect notification does, then closes.
 */
public class ConnectClickListener implements DialogInterface.OnClickListener {
	private ManualConnect connect;

	public ConnectClickListener(ManualConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// deviceLabel is static and may be null. In that case nothing connects and the activity
		// only closes.
		if (EQ.deviceLabel != null) {
			EQ.deviceLabel.callOnClick();
		}
		connect.finish();
	}
}
