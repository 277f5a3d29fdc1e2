package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: drawn rotated by -90 degrees, the minimum at the bottom, and dragged
 * vertically.
 */
public class VerticalSeekBar extends SeekBar {
	/**
	 * Kept so that onTouchEvent can call it directly, since SeekBar's own touch handling is
	 * bypassed. It must be set before the first touch.
	 */
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped and the result swapped back, so the bar's length runs
		// along the height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	// The track lies along the height, so the thumb is placed as if width and height were swapped.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Calling onSizeChanged again places the thumb for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating and shifting makes the horizontal drawing fill the upright view, starting at
		// the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			listener.onStartTrackingTouch(this);
			// fall through: the touch point sets the progress too
		case MotionEvent.ACTION_MOVE:
			// The top maps to max and the bottom to 0; with max 100, a touch halfway down gives
			// 50.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			listener.onProgressChanged(this, getProgress(), true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
