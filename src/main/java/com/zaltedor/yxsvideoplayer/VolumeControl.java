package com.zaltedor.yxsvideoplayer;

/**
 * Volume and mute setting for a player.
 */
public interface VolumeControl {
	void setVolume(final float volume);

    void setMuted(final boolean setMuted);
}
