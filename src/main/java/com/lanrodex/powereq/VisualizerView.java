/*
 * Draws either a waveform line or FFT bars from the byte array last given to updateVisualizer.
 * configure must run before drawing. It reads the display density, raised to at least 2, and takes
 * the mode from EQ.isBarVisual. It then sets stroke width and one of four colors from preferences.
 * onDraw fills a reused coordinate array, grown when too small, and draws it as line segments.
 */
package com.lanrodex.powereq;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
	
	private byte[] waveform;
	private Rect bounds = new Rect();
	private Paint paint = new Paint();
	private float[] lines;
	private int stride;
	private float density;
	private boolean fftMode = false;
	private SharedPreferences prefs = null;

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public VisualizerView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public VisualizerView(Context context) {
	    super(context);
	}
	
	public void configure(Context c) {
		density = getResources().getDisplayMetrics().density;
		// Densities below 2 are raised so strokes and bars are never thinner than at density 2.
		if (density < 2)
			density = 2.0F;
		waveform = null;
		lines = null;
		prefs = c.getSharedPreferences(c.getPackageName() + 
                "_preferences", Context.MODE_PRIVATE);
		fftMode = EQ.isBarVisual;
		if (fftMode) {
			// stride is the step through the FFT bytes per bar: at density 3 it is 9 bytes, and
			// bars are 36 px apart.
			stride = (int)(3*density);
			if (prefs.getBoolean("isVisThin", false))
				paint.setStrokeWidth(3.5f*density);
			else paint.setStrokeWidth(9.0f*density);
			paint.setAntiAlias(false);
		} else {
			paint.setStrokeWidth(2.0f*density);
			paint.setAntiAlias(true);
		}
		// visColor is stored as a string. Any number other than 2, 3 or 4 gets the blue default,
		// and a non-numeric value throws NumberFormatException.
		switch (Integer.parseInt(prefs.getString("visColor", "1"))) {
		case 2:
			paint.setColor(Color.parseColor("#cc8a33"));
			break;
		case 3:
			paint.setColor(Color.parseColor("#e54545"));
			break;
		case 4:
			paint.setColor(Color.parseColor("#b1b1b1"));
			break;
		default:
			paint.setColor(Color.parseColor("#5287cc"));
			break;
		}
		
	}

	public void updateVisualizer(byte[] w) {
	    waveform = w;
	    invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    if (waveform != null) {
	        // Each segment takes four floats (x1, y1, x2, y2); the array is reallocated only when
	        // it is too small.
	        if (lines == null || lines.length < waveform.length * 4) {
	            lines = new float[waveform.length * 4];
	        }

	        bounds.set(0, 0, getWidth(), getHeight());
	        final int w = bounds.width();
	        final int h = bounds.height();

	        if (fftMode) {
	        	// two coordinates each point, start at first
	            final int sampleCount = waveform.length / stride;
	            for (int i = 0; i < sampleCount; i++) {
	                lines[i * 4] = i * 4 * stride;
	                lines[i * 4 + 2] = lines[i * 4];
	                float y = 0, x = 0, dB = 0;
	                // Two adjacent bytes at stride*i are read as the two parts of one FFT value.
	                y = waveform[stride * i];
	                x = waveform[stride * i + 1];
	 
	                if (y*y + x*x > 1) {
	                    // Parts 10 and 5 give 125, and log10 of that is about 2.10; times 11 and
	                    // truncated, that is 23. Magnitudes of 1 or less stay at 0.
	                    dB = (int) (Math.log10( (y*y + x*x) ) * 11.0);
	                }
	 
	                // here is where we invert
	                lines[i * 4 + 1] = h;
	                // Bars grow upward from the bottom edge by 2*dB*density px; 23 dB at density 2
	                // gives 92 px.
	                lines[i * 4 + 3] = h- (2*dB*density);
	                                  
	            }

	            canvas.drawLines(lines, paint);
	            
	        } else {
	            // two points per line
	            // n=waveform.length points -> (n-1) segments -> 4*(n-1) coordinates
	            for (int i = 0; i < waveform.length - 1; i++) {
	                // a point and the next one -> 
	                lines[4 * i] = w * i / (waveform.length - 1);
	                // Adding 128 and casting back to byte maps the unsigned sample to a signed
	                // offset, so 128 (silence) lands at h/2. With h 200, -1 (255) gives 100 +
	                // 127*100/128, which is 199 after integer division.
	                lines[4 * i + 1] = h / 2 + ((byte) (waveform[i] + 128)) * (h / 2) / 128;
	                lines[4 * i + 2] = w * (i + 1) / (waveform.length - 1);
	                lines[4 * i + 3] = h / 2 + ((byte) (waveform[i + 1] + 128)) * (h / 2) / 128;
	            }

	            canvas.drawLines(lines, paint);
	        }
	    }
}

}
