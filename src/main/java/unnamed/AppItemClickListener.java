package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lanrodex.powereq.ManualConnect;

/**
 * A tapped app row connects EQ to the recent app the same way CONNECT does.
 */
public class AppItemClickListener implements AdapterView.OnItemClickListener {
	private ManualConnect connect;

	public AppItemClickListener(ManualConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row position goes in as which. The dialog argument is null, and ConnectClickListener
		// reads neither.
		new ConnectClickListener(connect).onClick(null, position);
	}
}
