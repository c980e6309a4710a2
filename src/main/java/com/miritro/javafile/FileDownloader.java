/*
 * Copies a raw resource, chosen by id, into a new timestamp-named .mp3 file at the external
 * storage root, while a modal dialog shows its progress. startDownload builds the dialog on the
 * calling thread and then starts a worker thread that runs downloadFile. The worker reads the
 * resource in 1024-byte chunks, writes each chunk to the file, and posts every progress update
 * back through runOnUiThread. The fields dialog, pb and cur_val are shared across both threads, so
 * showProgress must run before the worker starts. When the copy finishes, the dialog closes and a
 * SettingDialog opens for the written path; if any exception occurs, the dialog closes and a toast
 * shows the error instead.
 */
package com.miritro.javafile;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misarex.puffin_sounds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileDownloader {

	Activity c;
	String localStoreFilePath, downloadedFileName;
	/**
	 * Running count of bytes written so far. The worker thread updates it and the posted UI
	 * runnables read it.
	 */
	int downloadedSize = 0;
	int totalSize = 0;
	int dwnload_file_id;
	Dialog dialog;
	TextView cur_val;
	ProgressBar pb;

	public FileDownloader(Activity c, int file_id) {
		this.c = c;
		this.dwnload_file_id = file_id;
	}

	public void startDownload() {
		// Runs first on the calling thread because it creates dialog, pb and cur_val, which the
		// worker's posted runnables use.
		showProgress(this.dwnload_file_id);

		new Thread(new Runnable() {
			public void run() {
				downloadFile();
			}
		}).start();
	}

	void downloadFile() {
		try {
			File SDCardRoot = Environment.getExternalStorageDirectory();

			// The number of milliseconds since boot makes each copy's name distinct, for example
			// tone123456.mp3.
			downloadedFileName = "tone" + SystemClock.elapsedRealtime() + ".mp3";
			File file = new File(SDCardRoot, downloadedFileName);
			localStoreFilePath = file.getAbsolutePath();
			FileOutputStream fileOutput = new FileOutputStream(file);
			InputStream inputStream = c.getResources().openRawResource(dwnload_file_id);
			// The descriptor is opened only to get the resource's byte length for the progress
			// maximum, and it is closed right away.
			AssetFileDescriptor sampleFD = c.getResources().openRawResourceFd(dwnload_file_id);

			totalSize = (int) sampleFD.getLength();
			sampleFD.close();

			c.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pb.setMax(totalSize);
				}
			});

			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// read returns -1 at the end of the stream, and the loop stops on any value that is
			// not positive.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;

				c.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pb.setProgress(downloadedSize);
						// For example, 3072 bytes of 10240 gives 30, and the text reads Downloaded
						// 3KB / 10KB (30%). The KB figures are integer divisions, so 1500 bytes
						// shows as 1KB.
						float per = ((float) downloadedSize / totalSize) * 100;

						cur_val.setText("Downloaded " + downloadedSize / 1024 + "KB / " + totalSize / 1024 + "KB (" + (int) per + "%)");
					}
				});

			}
			// close the streams when complete //
			fileOutput.close();
			inputStream.close();
			// Runs only after both streams are closed, so SettingDialog receives a complete file.
			c.runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
					new SettingDialog(c, localStoreFilePath).showDialog();

				}
			});

		} catch (final Exception e) {
			showError("Error : Please check your internet connection " + e);
		}
	}

	/**
	 * Posts to the UI thread because the worker thread calls it. It dismisses the dialog that
	 * showProgress created.
	 */
	void showError(final String err) {
		c.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(c, err, Toast.LENGTH_LONG).show();
			}
		});
	}

	void showProgress(final int file_id) {
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.setTitle("Download Progress");
		// Because the dialog cannot be cancelled, it closes only through the completion path or
		// the error path.
		dialog.setCancelable(false);

		TextView text = dialog.findViewById(R.id.tv1);
		text.setText("Downloading... ");
		cur_val = dialog.findViewById(R.id.cur_pg_tv);

		cur_val.setText("Starting download...");
		dialog.show();
		pb = dialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);
		pb.setProgressDrawable(c.getResources().getDrawable(R.drawable.green_progress));
	}
}
