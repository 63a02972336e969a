/*
 * Caches a row's label view and is stored in the row's tag by EqListAdapter.
 */
package unnamed;

import android.widget.TextView;

class ViewHolder {
	TextView label;
}
