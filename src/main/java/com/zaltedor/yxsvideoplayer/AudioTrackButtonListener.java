/*
 * When the service lists more than one audio track, creates an AudioTrackDialog whose arguments
 * carry the track names and the current track index under the keys the dialog reads back. The
 * index is -1 (nothing checked) before the player is prepared.
 */
package com.zaltedor.yxsvideoplayer;

import android.os.Bundle;
import android.view.View;

final class AudioTrackButtonListener implements View.OnClickListener {
	final MediaController controller;
	AudioTrackButtonListener(MediaController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		CharSequence[] items = controller.service.getAudioTracks();
		if (items.length > 1) {
			android.support.v4.app.g dialog = new MediaController.AudioTrackDialog();
			Bundle args = new Bundle();
			args.putCharSequenceArray("listitems", items);
			MediaPlaybackService service = controller.service;
			int selected = service.player.isPrepared() ? service.player.getAudioTrackIndex() : -1;
			args.putInt("checkeditem", selected);
			dialog.e(args);
			dialog.a(((android.support.v4.app.i)controller.context).c(), "dialogaudiotrack");
		}
	}
}
