/*
 * When the service lists at least one subtitle track, creates a SubtitleTrackDialog whose list is
 * "OFF" followed by the track names, so every track index moves up by one.
 */
package com.zaltedor.yxsvideoplayer;

import android.os.Bundle;
import android.view.View;

final class SubtitleTrackButtonListener implements
		View.OnClickListener {
	final MediaController controller;
	SubtitleTrackButtonListener(MediaController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		CharSequence[] items = controller.service.getSubtitleTracks();
		CharSequence[] src = items;
		items = new CharSequence[items.length + 1];
		items[0] = "OFF";
		for (int i = 0; i < src.length; i++) {
			items[i + 1] = src[i];
		}

		// With the added OFF entry this holds as soon as there is one subtitle track.
		if (items.length > 1) {
			android.support.v4.app.g dialog = new MediaController.SubtitleTrackDialog();
			Bundle args = new Bundle();
			args.putCharSequenceArray("listitems", items);
			MediaPlaybackService service = controller.service;
			int selected = service.player.isPrepared() ? service.player.getSubtitleTrackIndex() : -1;
			selected += 1; // OFFのindex=0 とするため
			// Example: with two tracks the list has three entries. Player index 1 becomes 2, an
			// unprepared player's -1 becomes 0 and checks OFF, and an index of 2 or more checks
			// nothing.
			if (selected >= items.length) {
				selected = -1;
			}
			args.putInt("checkeditem", selected);
			dialog.e(args);
			dialog.a(((android.support.v4.app.i)controller.context).c(), "dialogsubtitletrack");
		}
	}
}
