package com.miritro.javafile;

import android.app.Activity;
import android.view.View;

import com.misarex.puffin_sounds.R;

public class ListviewBtnClickListner implements View.OnClickListener{
	private RingtonePlayer player;
	int url ,_p;
	Activity a;
	
	public ListviewBtnClickListner(int media_url, int position, Activity activity) {
		_p = position;
		a = activity;
		url = media_url;
	}
	
	@Override
	public void onClick(View v) {
		// Both row buttons share this listener, and the clicked view id picks play or copy. Other
		// ids do nothing.
		switch (v.getId()) {
		case R.id.btn_play1:

			player = new RingtonePlayer(url,a);
			player.startPlaying();
			break;
		case R.id.btn_setting1:

			FileDownloader fd = new FileDownloader(a,url);
			fd.startDownload();			
			break;
		}
	}

}
