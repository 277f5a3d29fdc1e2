package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zaltedor.resources.Resources;

/**
 * Settings read by the list and the player.
 */
public final class PlayerSettings {
	/** 1 closes the player at the end of playback, 0 keeps it open. */
	public static int completionAction = 0;
	/** The player activity's current orientation. */
	public static int orientation = 0;

	public static void load(Context context) {
		// Read from the default preferences with a key from resources; a missing value gives 0.
		completionAction = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(Resources.String.pref_playback_comp_action_key), false) ? 1 : 0;
	}
}
