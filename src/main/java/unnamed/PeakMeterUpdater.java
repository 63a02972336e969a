/*
 * Self-rescheduling task that reads peak and RMS from the equalizer's visualizer about once a
 * second and shows them on the time label while not paused and visualization is enabled.
 */
package unnamed;

import android.media.audiofx.Visualizer;

import com.lanrodex.powereq.EQ;

public class PeakMeterUpdater implements Runnable {
    private EQ equalizer;

    public PeakMeterUpdater(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void run() {
        //update peak/rms levels of the current audio output
        try {
            if (!EQ.isPaused(equalizer) &&
                    equalizer != null &&
                    EQ.isVisEnabled(equalizer) &&
                    EQ.getVisualizer(equalizer) != null &&
                    EQ.getVisualizer(equalizer).getEnabled()) {

                Visualizer.MeasurementPeakRms peakRms = new Visualizer.MeasurementPeakRms();
                // The visualizer reports millibels; integer division by 100 gives whole dB, e.g.
                // -2350 becomes -23.
                EQ.getVisualizer(equalizer).getMeasurementPeakRms(peakRms);

                //set peak and rms levels to the equalizer panel text view
                EQ.getVisTimeLabel(equalizer).setText("Peak " + peakRms.mPeak / 100 + "dB, RMS " + peakRms.mRms / 100 + "dB");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Rescheduling sits outside the try, so the loop continues after a caught exception or
        // when the display conditions fail.
        EQ.getHandler(equalizer).postDelayed(this, 1000);
    }
}
