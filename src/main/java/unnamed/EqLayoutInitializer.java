/*
 * Runs the one-time setup of the equalizer screen. It sizes the main panels from the display, with
 * a separate path for multi-window mode. It finds each control view, stores it in EQ's fields and
 * makes the equalizer its listener. It fills the band labels and resets the level, slider, undo
 * and redo arrays, then reloads preferences, registers receivers, shows notices, starts the
 * notification service where the API level allows and requests audio permissions. Sizes that need
 * measured views are finished by a LayoutHeightAdjuster posted 250 ms later, which reads this
 * object's equalizer field.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrodex.powereq.EQ;
import com.lanrodex.powereq.NotifService;
import com.lanrodex.powereq.R;
import com.lanrodex.powereq.VerticalSeekBar;

public class EqLayoutInitializer implements Runnable {
    /**
     * Package-private so the delayed LayoutHeightAdjuster can reach the same equalizer through
     * this initializer.
     */
    EQ equalizer;

    public EqLayoutInitializer(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void run() {
        Resources resources = equalizer.getResources();
        //get screen size to set the panel heights
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        int screenWidth = resources.getDisplayMetrics().widthPixels;

        // SDK_INT above M means API 24 or later, where isInMultiWindowMode exists; older devices
        // always take the else branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
                equalizer.isInMultiWindowMode()) {
            WindowManager windowManager = (WindowManager)
                    equalizer.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            // getRealSize reports the full physical display rather than the resources' display
            // metrics used elsewhere in this method.
            windowManager.getDefaultDisplay().getRealSize(point);
            int w = point.x;
            int h = point.y;
            // The EQ layout height follows the longer real side divided by 1.1; a 1080x2340
            // display gives 2340 / 1.1 = 2127 after truncation.
            if (w > h) {
                EQ.getEqLayout(equalizer).getLayoutParams().height = (int) (w / 1.1);
            } else {
                EQ.getEqLayout(equalizer).getLayoutParams().height = (int) (h / 1.1);
            }


            //set preset list size directly to avoid UI issues
            EQ.presetList.getLayoutParams().height = screenWidth;
        } else {
            // The aspect test covers portrait and landscape alike: 1080x2340 gives 2340 / 1080 ≈
            // 2.17, so the main layout grows, while 1080x1920 gives about 1.78 and leaves it
            // unchanged; a square screen fails both halves.
            if (((screenHeight > screenWidth &&
                    (((float) screenHeight / (float) screenWidth) >= 1.93)) ||
                    (screenWidth > screenHeight && (float) screenWidth / (float) screenHeight >= 1.93))) {
                //enlarge the main layout on elongated screens
                int eqListHeight = (int) resources.getDimension(R.dimen.eq_list_width);
                // Height becomes 1.5 times the eq_list_width dimension, the half taken with
                // integer division; 301 px gives 301 + 150 = 451.
                EQ.getMainLayout(equalizer).getLayoutParams().height = eqListHeight + (eqListHeight / 2);
            }
            EQ.presetList.getLayoutParams().height = screenWidth;
            //update layout height
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Above API 34 the navigation bar height from EQ is subtracted, e.g. 2340 - 126 =
                // 2214; if that lookup throws, the catch puts back the full height.
                try {
                    EQ.getEqLayout(equalizer).getLayoutParams().height = screenHeight - EQ.getNavBarHeightOf(equalizer);
                } catch (Exception e) {
                    //final fallback
                    EQ.getEqLayout(equalizer).getLayoutParams().height = screenHeight;
                    e.printStackTrace();
                }
            } else {
                // API 34 and below use the full heightPixels value with no navigation bar
                // adjustment.
                EQ.getEqLayout(equalizer).getLayoutParams().height = screenHeight;
            }
        }

        //power switch
        EQ.powerSwitch = equalizer.findViewById(R.id.enabled);
        //set press listeners
        EQ.powerSwitch.setOnCheckedChangeListener(equalizer);

        //level settings buttons
        //reset all bands
        EQ.setResetButton(equalizer, equalizer.findViewById(R.id.reset1));
        // Each view is stored through an EQ setter and then read back through the matching getter
        // to attach the equalizer as its click listener, so each setter call has to come before
        // its getter.
        EQ.getResetButton(equalizer).setOnClickListener(equalizer);
        EQ.setLockButton(equalizer, equalizer.findViewById(R.id.lock1));
        EQ.getLockButton(equalizer).setOnClickListener(equalizer);
        EQ.setBindButton(equalizer, equalizer.findViewById(R.id.free1));
        EQ.getBindButton(equalizer).setOnClickListener(equalizer);
        EQ.setTransportButton(equalizer, equalizer.findViewById(R.id.select1));
        EQ.getTransportButton(equalizer).setOnClickListener(equalizer);
        //restore previous levels
        EQ.setUndoButton(equalizer, equalizer.findViewById(R.id.undo1));
        EQ.getUndoButton(equalizer).setOnClickListener(equalizer);
        EQ.setBypassButton(equalizer.findViewById(R.id.bypass1));
        // The bypass button's setter and getter take no equalizer argument, unlike the other
        // buttons.
        EQ.getBypassButton().setOnClickListener(equalizer);
        EQ.setMenuButton(equalizer, equalizer.findViewById(R.id.eq_info));
        EQ.getMenuButton(equalizer).setOnClickListener(equalizer);

        //connection status label
        EQ.deviceLabel = equalizer.findViewById(R.id.currCon3);
        // The connection label is clickable too, so taps on it reach the equalizer's click handler
        // like the buttons above.
        EQ.deviceLabel.setOnClickListener(equalizer);
        //visualizer text
        EQ.setVisTimeLabel(equalizer, equalizer.findViewById(R.id.eqPeak));

        //effect checkboxes
        EQ.setBassCheck(equalizer, equalizer.findViewById(R.id.fx_check1));
        // Every effect checkbox reports to the equalizer's OnCheckedChangeListener implementation,
        // the same one used by the power switch.
        EQ.getBassCheck(equalizer).setOnCheckedChangeListener(equalizer);
        EQ.setSurroundCheck(equalizer, equalizer.findViewById(R.id.fx_check2));
        EQ.getSurroundCheck(equalizer).setOnCheckedChangeListener(equalizer);
        EQ.setBalanceCheck(equalizer, equalizer.findViewById(R.id.fx_check3));
        EQ.getBalanceCheck(equalizer).setOnCheckedChangeListener(equalizer);
        //additional effect checkboxes
        EQ.setAmpCheck(equalizer, equalizer.findViewById(R.id.fx_check5));
        EQ.getAmpCheck(equalizer).setOnCheckedChangeListener(equalizer);
        EQ.setCompCheck(equalizer, equalizer.findViewById(R.id.fx_check6));
        EQ.getCompCheck(equalizer).setOnCheckedChangeListener(equalizer);

        //bass fx level slider
        EQ.setBassSeek(equalizer, equalizer.findViewById(R.id.fx_seek1));
        //set press listener
        EQ.getBassSeek(equalizer).setOnSeekBarChangeListener(equalizer);
        //deactivated by default
        EQ.getBassSeek(equalizer).setEnabled(false);
        //surround fx level slider
        EQ.setSurroundSeek(equalizer, equalizer.findViewById(R.id.fx_seek2));
        //set press listener
        EQ.getSurroundSeek(equalizer).setOnSeekBarChangeListener(equalizer);
        //deactivated by default
        EQ.getSurroundSeek(equalizer).setEnabled(false);
        //effect level text
        EQ.setBassLabel(equalizer, equalizer.findViewById(R.id.fx_text1a));
        EQ.setSurroundLabel(equalizer, equalizer.findViewById(R.id.fx_text2a));

        //balance levels
        EQ.setBalanceLabel(equalizer, equalizer.findViewById(R.id.fx_text3a));
        // The balance slider follows the bass and surround pattern: listener attached, then
        // disabled until enabled elsewhere.
        EQ.setBalanceSeek(equalizer, equalizer.findViewById(R.id.fx_seek3));
        EQ.getBalanceSeek(equalizer).setOnSeekBarChangeListener(equalizer);
        EQ.getBalanceSeek(equalizer).setEnabled(false);
        //amplification levels
        EQ.setAmpLabel(equalizer, equalizer.findViewById(R.id.fx_text4));
        //compression levels
        EQ.setCompLabel(equalizer, equalizer.findViewById(R.id.fx_text5));


        //init the band levels seekbars and text fields
        EQ.getBandSliders(equalizer)[0] = equalizer.findViewById(R.id.seek1);
        //band name text
        EQ.getBandNameLabels(equalizer)[0] = equalizer.findViewById(R.id.freq1);
        //band level text
        EQ.getBandValueLabels(equalizer)[0] = equalizer.findViewById(R.id.lvl1);

        // Slots 0 to 9 of the slider, name and value arrays hold the ten bands in layout order
        // (seek1..seek10, freq1..freq10, lvl1..lvl10); slot 10 of the two label arrays belongs to
        // the global gain, whose slider is kept through setGainSlider instead of the slider array.
        EQ.getBandSliders(equalizer)[1] = equalizer.findViewById(R.id.seek2);
        EQ.getBandNameLabels(equalizer)[1] = equalizer.findViewById(R.id.freq2);
        EQ.getBandValueLabels(equalizer)[1] = equalizer.findViewById(R.id.lvl2);

        EQ.getBandSliders(equalizer)[2] = equalizer.findViewById(R.id.seek3);
        EQ.getBandNameLabels(equalizer)[2] = equalizer.findViewById(R.id.freq3);
        EQ.getBandValueLabels(equalizer)[2] = equalizer.findViewById(R.id.lvl3);

        EQ.getBandSliders(equalizer)[3] = equalizer.findViewById(R.id.seek4);
        EQ.getBandNameLabels(equalizer)[3] = equalizer.findViewById(R.id.freq4);
        EQ.getBandValueLabels(equalizer)[3] = equalizer.findViewById(R.id.lvl4);

        EQ.getBandSliders(equalizer)[4] = equalizer.findViewById(R.id.seek5);
        EQ.getBandNameLabels(equalizer)[4] = equalizer.findViewById(R.id.freq5);
        EQ.getBandValueLabels(equalizer)[4] = equalizer.findViewById(R.id.lvl5);

        EQ.getBandSliders(equalizer)[5] = equalizer.findViewById(R.id.seek6);
        EQ.getBandNameLabels(equalizer)[5] = equalizer.findViewById(R.id.freq6);
        EQ.getBandValueLabels(equalizer)[5] = equalizer.findViewById(R.id.lvl6);

        EQ.getBandSliders(equalizer)[6] = equalizer.findViewById(R.id.seek7);
        EQ.getBandNameLabels(equalizer)[6] = equalizer.findViewById(R.id.freq7);
        EQ.getBandValueLabels(equalizer)[6] = equalizer.findViewById(R.id.lvl7);

        EQ.getBandSliders(equalizer)[7] = equalizer.findViewById(R.id.seek8);
        EQ.getBandNameLabels(equalizer)[7] = equalizer.findViewById(R.id.freq8);
        EQ.getBandValueLabels(equalizer)[7] = equalizer.findViewById(R.id.lvl8);

        EQ.getBandSliders(equalizer)[8] = equalizer.findViewById(R.id.seek9);
        EQ.getBandNameLabels(equalizer)[8] = equalizer.findViewById(R.id.freq9);
        EQ.getBandValueLabels(equalizer)[8] = equalizer.findViewById(R.id.lvl9);

        EQ.getBandSliders(equalizer)[9] = equalizer.findViewById(R.id.seek10);
        EQ.getBandNameLabels(equalizer)[9] = equalizer.findViewById(R.id.freq10);
        EQ.getBandValueLabels(equalizer)[9] = equalizer.findViewById(R.id.lvl10);

        //global gain slider
        EQ.setGainSlider(equalizer, equalizer.findViewById(R.id.seek0));
        //global gain name text
        EQ.getBandNameLabels(equalizer)[10] = equalizer.findViewById(R.id.freq0);
        //global gain level text
        EQ.getBandValueLabels(equalizer)[10] = equalizer.findViewById(R.id.lvl0);

        // A new ten-slot Integer array whose elements all start as null.
        EQ.setBandGains(equalizer, new Integer[10]);
        //set level of all bands at start to zero
        for (int i = 0; i < 11; i++) {
            // Index 10 is the global gain: it uses bandLabels[10], the gain slider and slot 10 of
            // the level arrays, so bandLabels and those arrays need at least 11 entries. Each
            // index runs inside its own try, so an exception for one band is printed and the loop
            // moves on to the next.
            try {
                //set band name text
                EQ.getBandNameLabels(equalizer)[i].setText("" + equalizer.bandLabels[i]);
                //reset band level text
                EQ.getBandValueLabels(equalizer)[i].setText("0");
                //reset level arrays
                EQ.getLevels(equalizer)[i] = 0;
                // Position 15 is the centre of the 0 to 30 slider range that LoadPresetListener
                // accepts, paired here with a stored level and label of 0.
                EQ.getSliderPositions(equalizer)[i] = 15;
                EQ.getUndoLevels(equalizer)[i] = 15;
                EQ.getRedoLevels(equalizer)[i] = 15;
                //attach listeners and center the sliders
                if (i < 10) {
                    // The listener is attached before setProgress, so any progress change caused
                    // by centring reaches the equalizer's seek bar callback.
                    EQ.getBandSliders(equalizer)[i].setOnSeekBarChangeListener(equalizer);
                    EQ.getBandSliders(equalizer)[i].setProgress(15);
                } else {
                    EQ.getGainSlider(equalizer).setOnSeekBarChangeListener(equalizer);
                    EQ.getGainSlider(equalizer).setProgress(15);
                }
                //match the band label widths to the slider width
                int width = EQ.getBandSliders(equalizer)[1].getWidth();
                if (i < 10 && width > 0) {
                    EQ.getBandNameLabels(equalizer)[i].getLayoutParams().width = width;
                    EQ.getBandNameLabels(equalizer)[i].setGravity(Gravity.CENTER_HORIZONTAL);
                    EQ.getBandValueLabels(equalizer)[i].getLayoutParams().width = width;
                    EQ.getBandValueLabels(equalizer)[i].setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //reload user options and sound effects
        EQ.reloadFlags(equalizer);
        // Within this class the initialized flag is set only when runApplyPreferences throws; each
        // step that follows has its own try, so one failing step does not stop the later ones.
        try {
            EQ.runApplyPreferences(equalizer);
        } catch (Exception e) {
            //mark as initialized
            EQ.setInitialized(equalizer, true);
            e.printStackTrace();
        }
        try {
            EQ.runRegisterReceivers(equalizer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EQ.runShowAndroid14Notice(equalizer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EQ.runShowFeatures(equalizer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EQ.runShowQuickStart(equalizer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //start equalizer underlying service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The foreground service starts only on API 26 through 33 and only when the equalizer
            // is not paused; API 34 and above start nothing here, and below API 26 a plain
            // startService runs whatever the paused state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (!EQ.isPaused(equalizer)) {
                    equalizer.startForegroundService(new Intent(equalizer, NotifService.class));
                }
            }
        } else {
            equalizer.startService(new Intent(equalizer, NotifService.class));
        }
        // The audio permission request runs on every API level, after the service step.
        EQ.runRequestAudioPermissions(equalizer);

        //wait for the band views to be laid out
        EQ.getHandler(equalizer).postDelayed(new LayoutHeightAdjuster(this), 250);
    }
}
