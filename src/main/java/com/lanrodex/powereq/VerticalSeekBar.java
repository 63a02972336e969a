/*
 * SeekBar that is measured and drawn a quarter turn rotated, so it runs from bottom to top.
 * onMeasure and onSizeChanged swap width and height, and onDraw rotates the canvas. Touches turn
 * the vertical position straight into progress 0 to 30. Its listener is held here in place of
 * SeekBar's own and is called from touch handling and setProgress.
 */
package com.lanrodex.powereq;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees makes the bar run upward; translating by minus the height moves
        // it back into view.
        c.rotate(-90);

        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so the view's real width is
        // the bar's thickness.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    private OnSeekBarChangeListener progressListener;
    
    @Override
	public void setOnSeekBarChangeListener
    	(SeekBar.OnSeekBarChangeListener listener) {
        // The listener is not passed to super, so only the calls in this class reach it. A touch
        // before one is set throws in onTouchEvent, which then returns false.
        progressListener = listener;
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	try {
    		
    		if (!isEnabled()) {
                	return false;
            }

        	switch (event.getAction()) {
        	
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(event);
                progressListener.onStartTrackingTouch(this);
                setPressed(true);
                // fall through: the touched point sets the progress as well
                
            case MotionEvent.ACTION_MOVE:
                // The top maps to 30 and the bottom to 0. With height 300 and y 100: 30 -
                // 100*30/300 = 20. The range 30 is fixed here, whatever max is set.
                int progress = (int) (30.0F - event.getY() * 30.0F / getHeight());
                if (progress<0)
                    progress = 0;
                if (progress>30)
                    progress = 30;
                super.setProgress(progress);
                progressListener.onProgressChanged(this, progress, true);
                // Passing the unchanged size back through onSizeChanged makes SeekBar lay out its
                // track and thumb again for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
                
            case MotionEvent.ACTION_CANCEL:
            	break;
                
            case MotionEvent.ACTION_UP:
                progressListener.onStopTrackingTouch(this);
                setPressed(false);
                requestLayout();
                break;
                
        	}
        	return true;
		} catch (NullPointerException e) {
		} catch (NoClassDefFoundError e1) {
		}

        return false;

	}

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Refreshes the rotated layout as a touch does, and reports the change as not coming from
        // the user.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progressListener != null)
        progressListener.onProgressChanged
            (this, progress, false);
    }
    
}
