/*
 * Runnable that passes stored levels 0 to 9, in index order, to setBandLevelOf; slot 10 of the
 * levels array is not read.
 */
package unnamed;

import com.lanrodex.powereq.EQ;

public class BandLevelsRestorer implements Runnable {
    private EQ equalizer;

    public BandLevelsRestorer(EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void run() {
      for(int i = 0; i < 10; i += 1){
          //apply the stored level to each band
          EQ.setBandLevelOf(equalizer, i, EQ.getLevels(equalizer)[i]);
      }
    }
}
