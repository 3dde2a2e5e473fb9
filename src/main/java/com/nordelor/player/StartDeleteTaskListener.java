package com.nordelor.player;

import android.content.DialogInterface;

import java.util.List;

class StartDeleteTaskListener implements DialogInterface.OnClickListener {

	final PadLocalFileActivityNew activity;
	private final List songs;
	
	StartDeleteTaskListener(PadLocalFileActivityNew activity, List songs) {
		this.activity = activity;
		this.songs = songs;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new DeleteCloudTask is stored on the activity on each click and run over the given songs.
		activity.deleteTask = activity.new DeleteCloudTask();
		activity.deleteTask.execute(songs);
		dialog.dismiss();
	}

}
