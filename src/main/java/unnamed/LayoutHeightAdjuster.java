/*
 * Runs once the delayed post from EqLayoutInitializer fires, when views have measured sizes. It
 * compares the header height with the preset list width to choose a tall or normal layout, then
 * sets the ten band slider heights to match and widens the effect sliders relative to the screen
 * width. Any exception is printed and the remaining steps are skipped.
 */
package unnamed;

import com.lanrodex.powereq.EQ;

class LayoutHeightAdjuster implements Runnable {
    private EqLayoutInitializer initializer;

    LayoutHeightAdjuster(EqLayoutInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void run() {
        try {
            int headerHeight, listWidth;
            int screenHeight = initializer.equalizer.getResources().getDisplayMetrics().heightPixels;
            int screenWidth = initializer.equalizer.getResources().getDisplayMetrics().widthPixels;

            //adjust band seekbar vertically
            //measure how much the view needs adjustments
            headerHeight = EQ.getHeaderLayout(initializer.equalizer).getHeight();
            listWidth = EQ.presetList.getWidth();
            boolean tall = false;
            // A header shorter than the list width selects the tall case: the EQ layout becomes
            // screenHeight plus screenWidth / 1.3, e.g. 2340 + 830 = 3170 for a 1080x2340 screen.
            if (headerHeight < listWidth) {
                EQ.getEqLayout(initializer.equalizer).getLayoutParams().height =
                        (int) (screenWidth / 1.3) + screenHeight;
                tall = true;
            }

            //fix the heights
            for (int i = 0; i < 11; i++) {
                // Only indices 0 to 9 change; i = 10 passes through without effect.
                if (i < 10) {
                    if (tall) {
                        // Tall sliders get header height plus screenHeight / 1.5, e.g. 400 + 1560
                        // = 1960; the normal case uses header height / 1.2, e.g. 400 gives 333;
                        // requestLayout makes the new params take effect.
                        EQ.getBandSliders(initializer.equalizer)[i].getLayoutParams().height =
                                EQ.getHeaderLayout(initializer.equalizer).getHeight() +
                                        (int) (screenHeight / 1.5);
                        EQ.getBandSliders(initializer.equalizer)[i].requestLayout();
                    } else {
                        EQ.getBandSliders(initializer.equalizer)[i].getLayoutParams().height =
                                (int) (EQ.getHeaderLayout(initializer.equalizer).getHeight() / 1.2);
                        EQ.getBandSliders(initializer.equalizer)[i].requestLayout();
                    }
                }
            }

            // Bass, surround and balance sliders get half the screen width and the gain slider
            // screenWidth / 1.5, e.g. 1080 gives 540 and 720.
            if (screenWidth > 0) {
                EQ.getBassSeek(initializer.equalizer).getLayoutParams().width = screenWidth / 2;
                EQ.getSurroundSeek(initializer.equalizer).getLayoutParams().width = screenWidth / 2;
                EQ.getBalanceSeek(initializer.equalizer).getLayoutParams().width = screenWidth / 2;
                EQ.getGainSlider(initializer.equalizer).getLayoutParams().width = (int) (screenWidth / 1.5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
