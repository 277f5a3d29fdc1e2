package com.zaltedor.yxsvideoplayer;

/**
 * Listener of a JogDial: each turn in degrees, and the touch (false) and release (true) of the dial.
 */
public interface VolumeControl {
	void onRotated(final float angleDiff);

    void onTouch(final boolean released);
}
