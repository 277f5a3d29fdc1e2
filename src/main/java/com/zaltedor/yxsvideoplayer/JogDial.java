/*
 * Turns finger movement around the view's centre into a signed turn in degrees. On each move, the
 * change from the last touch angle is wrapped into -180..180, added to angle and passed to the
 * listener. onDraw then paints the fixed background and, rotated by angle, the rotor. A listener
 * has to be set before the first touch, since every touch case calls it.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltedor.resources.Resources;

/**
 * A dial turned by touch around its centre; the turn in degrees goes to the listener's onRotated,
 * a touch to onTouch(false) and the release to onTouch(true).
 */
public class JogDial extends View {
	/**
	 * The running total of all turns, left unbounded, so it can grow past 360 or below -360;
	 * canvas.rotate accepts any value.
	 */
	public float angle = 0.0f;
	private float touchAngle;
	private VolumeControl listener;
	private final Drawable background;
	private final Drawable rotor;

	public JogDial(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = context.getDrawable(Resources.Drawable.jog_bg);
		rotor = context.getDrawable(Resources.Drawable.jog_rotor);
	}

	public void setJogDialChangeListener(VolumeControl listener) {
		this.listener = listener;
	}

	private float angleOf(MotionEvent event) {
		// atan2 of the offset from the centre, in degrees from -180 to 180 with 0 pointing right;
		// because screen y grows downward, clockwise turns count as positive.
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchAngle = angleOf(event);
			listener.onTouch(false);
			break;
		case MotionEvent.ACTION_MOVE:
			float newAngle = angleOf(event);
			// A drag across the left edge, from 170 to -170, gives a raw -340, which the wrap
			// below turns into +20, a small clockwise step.
			float angleDiff = newAngle - touchAngle;
			if (angleDiff > 180) {
				angleDiff -= 360;
			} else if (angleDiff < -180) {
				angleDiff += 360;
			}
			// The reference moves with every event, so each report is the step since the previous
			// move, not the total since touch-down.
			touchAngle = newAngle;
			angle += angleDiff;
			listener.onRotated(angleDiff);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onTouch(true);
			break;
		}
		// Returning true for every action keeps the move and up events coming after ACTION_DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		rotor.setBounds(0, 0, getWidth(), getHeight());
		canvas.save();
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		rotor.draw(canvas);
		canvas.restore();
	}
}
