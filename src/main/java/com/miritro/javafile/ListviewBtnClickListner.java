/*
 * Routes clicks on a list row's buttons by view id. The play button plays the row's raw resource
 * through a new RingtonePlayer, and the settings button copies it through FileDownloader; clicks
 * with any other id do nothing.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.view.View;

import com.misarex.puffin_sounds.R;

public class ListviewBtnClickListner implements View.OnClickListener{
	private RingtonePlayer player;
	int rawId, position;
	Activity a;
	
	public ListviewBtnClickListner(int rawId, int position, Activity activity) {
		this.position = position;
		a = activity;
		this.rawId = rawId;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play1:

			player = new RingtonePlayer(rawId,a);
			player.startPlaying();
			break;
		case R.id.btn_setting1:

			new FileDownloader(a,rawId).startDownload();
			break;
		}
	}

}
