/*
 * Draws the A and B loop markers on top of the normal seek bar. setPositionA and setPositionB
 * store a value on the bar's 0..max scale and invalidate the view. The next onDraw paints the bar
 * first, then each marker at its pixel spot inside the padded track.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.zaltedor.resources.Resources;

/**
 * A SeekBar that marks the loop points A and B, given on its 0..max scale, over the track.
 */
public class CustomSeekBar extends SeekBar {
	int positionA;
	int positionB;
	private final Drawable indicatorA;
	private final Drawable indicatorB;

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorA = context.getDrawable(Resources.Drawable.pos_a_indicator);
		indicatorB = context.getDrawable(Resources.Drawable.pos_b_indicator);
	}

	public void setPositionA(int position) {
		positionA = position;
		invalidate();
	}

	public void setPositionB(int position) {
		positionB = position;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMark(canvas, indicatorA, positionA);
		drawMark(canvas, indicatorB, positionB);
	}

	private void drawMark(Canvas canvas, Drawable mark, int position) {
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		// The position is mapped proportionally onto the track between the paddings. For example,
		// width 500 with 10 px padding on each side gives a 480 px track, so 250 of max 1000 lands
		// at x = 10 + 120 = 130. The long cast keeps track * position from overflowing int when
		// max is a large millisecond count.
		int x = getPaddingLeft() + (int) ((long) track * position / getMax());
		int half = mark.getIntrinsicWidth() / 2;
		// The marker is centred on x and fills the view's full height, so a 20 px wide drawable at
		// x = 130 spans 120..140.
		mark.setBounds(x - half, 0, x + half, getHeight());
		mark.draw(canvas);
	}
}
