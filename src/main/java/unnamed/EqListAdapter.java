/*
 * Shows each entry of the given list as the text of an eqlv row. A ViewHolder kept in the row's
 * tag lets recycled rows skip the view lookup. Each row's text is drawn at half alpha while
 * EQ.presetList is disabled and at full alpha otherwise.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrodex.powereq.EQ;
import com.lanrodex.powereq.R;

import java.util.List;

public class EqListAdapter extends BaseAdapter {
	/**
	 * Entries are cast to CharSequence when bound, so each one must be text.
	 */
	private List items;
	private LayoutInflater inflater;
	private Context context;
	private ViewHolder holder;

	public EqListAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int pos) {
		return items.get(pos);
	}

	public long getItemId(int pos) {
		// The position is used as the id.
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.eqlv, parent, false);

			holder = new ViewHolder();
			holder.label = view.findViewById(R.id.lvEQtxt);

			view.setTag(holder);
		} else {
			// A recycled row already carries its holder from its first inflation.
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		try {
			// A position past the end leaves the row's previous text unchanged.
			if (position < items.size()) {
				holder.label.setText((CharSequence) items.get(position));

				if (!EQ.presetList.isEnabled()) {
					holder.label.setAlpha(.5f);
				} else {
					holder.label.setAlpha(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
}
