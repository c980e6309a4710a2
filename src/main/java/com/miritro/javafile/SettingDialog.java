/*
 * Shows a dialog listing the options from a string array and maps the tapped row's position to an
 * action on the file path given to the constructor. Positions 0 to 2 register the file in
 * MediaStore and set it as the default ringtone, alarm or notification. Position 3 opens a contact
 * picker for a result, and position 4 shares the file through a chooser. The path is stored in the
 * static filePath, so each new SettingDialog replaces it for every instance. The dialog closes
 * after any tap, including taps on positions that have no action.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.misarex.puffin_sounds.R;

import java.io.File;

public class SettingDialog implements AdapterView.OnItemClickListener {
	private Activity act;
	private Dialog dialog;
	private String[] optionArray;
	/**
	 * Static, so it holds whichever path the most recently constructed SettingDialog received.
	 */
	public static String filePath;
	/**
	 * Request code passed to startActivityForResult. The activity's onActivityResult has to
	 * compare against this value to recognise the picked contact.
	 */
	public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 73729;

	public SettingDialog(Activity act, String filepath) {
		this.act = act;
		SettingDialog.filePath = filepath;

		this.dialog = new Dialog(this.act);
		this.dialog.setTitle("Save As a");
	}

	public void showDialog() {

		dialog.setContentView(R.layout.layout_listview);
		ListView listView = dialog.findViewById(R.id.main_grid_view);

		optionArray = act.getResources().getStringArray(R.array.setting_dialog);

		listView.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, optionArray));
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.WHITE);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row order in R.array.setting_dialog must match these cases. Note that position 1
		// sets the alarm and position 2 sets the notification, following the flag order isRing,
		// isNotificaion, isAlaram.
		switch (position) {
		case 0:
			useToneAs(true, false, false);
			break;
		case 1:
			useToneAs(false, false, true);
			break;
		case 2:
			useToneAs(false, true, false);
			break;
		case 3:
			contactRingtone();
			break;
		case 4:
			shareRingtone();
			break;
		default:
			break;
		}
		dialog.dismiss();

	}

	public void shareRingtone() {
		File ring_file = new File(filePath);
		Uri audioUri = Uri.fromFile(ring_file);
		Intent ring_intent = new Intent(Intent.ACTION_SEND);
		ring_intent.setType("audio/*");
		ring_intent.putExtra(Intent.EXTRA_STREAM, audioUri);
		act.startActivity(Intent.createChooser(ring_intent, "Share Via"));
	}

	public void contactRingtone() {

		Intent ring_intent = new Intent(Intent.ACTION_PICK);
		ring_intent.setType("vnd.android.cursor.dir/contact");
		// The picked contact is delivered to act's onActivityResult under
		// CONTACT_CHOOSER_ACTIVITY_CODE; nothing here handles it.
		act.startActivityForResult(ring_intent, CONTACT_CHOOSER_ACTIVITY_CODE);

	}

	/**
	 * The flags are checked in the order ring, notification, alarm, and only the first true one
	 * applies. If all are false, the file is still inserted and the Set toast still shows.
	 */
	public void useToneAs(boolean isRing, boolean isNotificaion, boolean isAlaram) {

		File ringFile = new File(SettingDialog.filePath);
		if (ringFile.exists()) {

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, ringFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, "ring");
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.MediaColumns.SIZE, ringFile.length());
			values.put(MediaStore.Audio.Media.ARTIST, "tone" + SystemClock.elapsedRealtime());
			// All three flags are stored as true whatever use was picked, so the entry is marked
			// as a ringtone, a notification sound and an alarm.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// The content URI is chosen from the file's path, which decides the storage volume the
			// row is inserted into.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());

			Uri newUri = act.getContentResolver().insert(uri, values);
			try {
				if (newUri == null) {
					// A null result from insert becomes an exception here, so the catch below
					// shows it as Error--Not added to followed by the URI.
					throw new IllegalStateException("Not added to " + uri);
				}
				if (isRing) {
					RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_RINGTONE, newUri);
					Log.i("ring_path", "" + ringFile.getAbsolutePath());
				} else if (isNotificaion) {
					RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_NOTIFICATION, newUri);
					Log.i("notification_path", "" + ringFile.getAbsolutePath());
				} else if (isAlaram) {
					RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_ALARM, newUri);
					Log.i("alarm_path", "" + ringFile.getAbsolutePath());
				}
				Toast.makeText(act, "Set", Toast.LENGTH_SHORT).show();
			} catch (Throwable t) {
				t.printStackTrace();
				Toast.makeText(act, "Error--" + t.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.i("file path", "" + ringFile.getAbsolutePath());
			// Reached when the path stored by the constructor no longer points to an existing
			// file.
			Toast.makeText(act, "Error--404", Toast.LENGTH_SHORT).show();
		}

	}

}
