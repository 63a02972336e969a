package unnamed;

import android.window.OnBackInvokedCallback;

import com.lanrodex.powereq.EQ;

/**
 * Back gesture sends the task to the background instead of finishing the activity.
 */
public class BackToHomeCallback implements OnBackInvokedCallback {
    private EQ equalizer;

    public BackToHomeCallback(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void onBackInvoked() {
        //move the equalizer task to the background
        //to return to home screen
        try {
            // Passing true moves the task back no matter which activity is at its root.
            equalizer.moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
