package unnamed;

import android.media.audiofx.Visualizer;

import com.lanrodex.powereq.EQ;

/**
 * Forwards both waveform and FFT captures to the same visualizer view, so it draws whichever
 * capture kind is enabled.
 */
public class VisualizerDataListener implements Visualizer.OnDataCaptureListener {
    private EQ equalizer;

    public VisualizerDataListener(EQ equalizer) {
        this.equalizer = equalizer;
    }

    //implement data capture listener interfaces
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        //pass audio session data to visualizer ui
        EQ.getVisualizerView(equalizer).updateVisualizer(bytes);
    }

    /**
     * FFT bytes go through the same update call as waveform bytes; the view does not know which
     * kind it received.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        //pass audio session data to visualizer ui
        EQ.getVisualizerView(equalizer).updateVisualizer(bytes);
    }
}
