/*
 * Handles the player's popup menu. The settings item starts Settings1 for a result with request
 * code 10, and the about item starts Lic.
 */
package unnamed;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lanrodex.powereq.EQ;
import com.lanrodex.powereq.Lic;
import com.lanrodex.powereq.R;
import com.lanrodex.powereq.Settings1;

public class PlayerMenuListener implements PopupMenu.OnMenuItemClickListener {
	private EQ equalizer;

    public PlayerMenuListener(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item){
        Intent intent;
        switch (item.getItemId()){
            case R.id.player_settings:
                // This intent uses the application context, while the about intent uses the
                // equalizer itself.
                intent = new Intent(equalizer.getApplicationContext(), Settings1.class);
                equalizer.startActivityForResult(intent, 10);
                break;
            case R.id.player_about:
                intent = new Intent(equalizer, Lic.class);
                equalizer.startActivity(intent);
                break;
            }
        // Every click reports handled, including ids that neither case matches.
        return true;
    }
}
