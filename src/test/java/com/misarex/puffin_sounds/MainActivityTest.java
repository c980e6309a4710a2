/*
 * Drives MainActivity under Robolectric: each test starts from a fully loaded list, clicks row
 * buttons on views built fresh by the adapter, and waits on the main looper for background work.
 * save clicks a row's set button and returns the options list that replaces the progress dialog,
 * and pick clicks an option by position. savedFile reads the static path that the latest save
 * wrote, so each check sees the most recent copy. The tests cover the list contents, playback,
 * copying, the three system settings, sharing, the contact ringtone and the failure paths.
 */
package com.misarex.puffin_sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.miritro.javafile.RingtoneDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private ListView list;

	@Before
	public void start() {
		// Waits for the loading dialog to close, so all rows are present before any test reads the
		// list.
		activity = Start.startLoaded();
		list = activity.findViewById(R.id.main_grid_view);
	}

	@Test
	public void startListsTheTwentyTonesInOrder() {
		// Row i holds title "Puffin i+1" and the raw id named ringtone_(i+1), e.g. row 0 is
		// "Puffin 1" with ringtone_1.
		assertEquals(20, list.getCount());
		for (int i = 0; i < 20; i++) {
			RingtoneDetails details = (RingtoneDetails) list.getItemAtPosition(i);
			assertEquals("Puffin " + (i + 1), details.getTitle());
			assertEquals(rawId(i), details.getRingtoneid());
		}
	}

	@Test
	public void playPlaysTheRowsToneAndReleasesItAtTheEnd() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Gives every source a 300 ms duration and no preparation delay, so the completion
		// callback fires after 300 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Records every player that is created, which lets the test prove that one click makes
		// exactly one.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));

		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_play1).performClick();

		assertEquals(1, players.size());
		ShadowMediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource("android.resource://com.misarex.puffin_sounds/" + rawId(1)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Advancing one second passes the 300 ms end, and release in the completion listener moves
		// the player to END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void saveCopiesTheToneWithProgressThenOffersFiveReadableOptions() throws Exception {
		ListView options = save(2);

		File saved = savedFile();
		assertEquals(Environment.getExternalStorageDirectory(), saved.getParentFile());
		assertTrue(saved.getName().matches("tone\\d+\\.mp3"));
		try (InputStream raw = activity.getResources().openRawResource(rawId(2))) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// The options dialog is the last one shown, so the progress dialog is the one before it.
		Dialog progress = dialogs.get(dialogs.size() - 2);
		assertFalse(progress.isShowing());
		String shown = ((TextView) progress.findViewById(R.id.cur_pg_tv)).getText().toString();
		assertTrue(shown, shown.endsWith("(100%)"));

		assertEquals(5, options.getCount());
		TextView firstRow = (TextView) options.getAdapter().getView(0, null, options);
		assertEquals("Ringtone", firstRow.getText().toString());
		// A luminance below 0.5 means dark text, which stays readable on the white list.
		assertTrue("dark text on the white list", Color.luminance(firstRow.getCurrentTextColor()) < 0.5f);
	}

	@Test
	public void aSaveThatCannotWriteClosesTheProgressAndSaysSo() {
		File storage = Environment.getExternalStorageDirectory();
		// File.delete succeeds only on an empty directory; with storage gone, the copy cannot
		// write.
		assertTrue(storage.delete());

		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_setting1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The copy runs off the main thread, so the looper is idled until its error toast appears.
		Start.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
		assertFalse(progress.isShowing());
		// No options dialog follows a failed save; the progress dialog is still the latest.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void optionsSetTheDefaultRingtoneAlarmAndNotification() {
		// Option rows 0, 1 and 2 map to these settings in this order.
		String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
		ContentResolver resolver = activity.getContentResolver();
		for (int row = 0; row < 3; row++) {
			// Each pass saves again, and every pick records one insert, so get(row) is this pass's
			// insert.
			pick(save(0), row);

			ShadowContentResolver.InsertStatement insert = shadowOf(resolver).getInsertStatements().get(row);
			assertEquals(savedFile().getAbsolutePath(), insert.getContentValues().getAsString("_data"));
			String set = Settings.System.getString(resolver, settings[row]);
			// The setting holds the inserted content URI followed by "/" and the new row's id.
			assertTrue(set, set.startsWith(insert.getUri().toString() + "/"));
			assertEquals("Set", ShadowToast.getTextOfLatestToast());
			// Settings for later rows stay unset, proving each option writes only its own setting.
			for (int other = row + 1; other < 3; other++) {
				assertNull(Settings.System.getString(resolver, settings[other]));
			}
		}
	}

	@Test
	public void shareSendsTheSavedFile() {
		// Row 4 is share; row 3 is the contact ringtone.
		pick(save(0), 4);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(savedFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aMissingSavedFileOrAFailedInsertSetsNothing() {
		ListView options = save(0);
		// Deleting the copy before picking makes the option find no file.
		assertTrue(savedFile().delete());

		pick(options, 0);

		assertEquals("Error--404", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

		// A prior ringtone value lets the test show that a failed insert leaves it untouched.
		Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
		// This provider's insert returns null, which stands for an insert that fails.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		pick(save(0), 0);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
		assertEquals("content://media/internal/audio/media/1", Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
	}

	@Test
	public void contactRingtoneGoesToThePickedContactOnlyWhenPicked() {
		pick(save(0), 3);

		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The request code must equal SettingDialog.CONTACT_CHOOSER_ACTIVITY_CODE, or
		// onActivityResult ignores the result.
		assertEquals(73729, request.requestCode);
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// A cancelled pick must not write any contact row.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(resolver.getUpdateStatements().isEmpty());

		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(contact));

		ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
		assertEquals(contact, update.getUri());
		assertEquals(Uri.fromFile(savedFile()).toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
		assertEquals("Set", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks a row's set button and waits for the options list that follows the copy. */
	private ListView save(int row) {
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_setting1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog stays the latest until the copy ends and the options dialog is
		// shown.
		Start.idleUntil(() -> ShadowDialog.getLatestDialog() != progress);
		// The options dialog reuses the main_grid_view id for its list.
		return ShadowDialog.getLatestDialog().findViewById(R.id.main_grid_view);
	}

	private void pick(ListView options, int row) {
		// Passes a null view; the options listener gets the position, which selects the option.
		options.performItemClick(null, row, row);
	}

	private File savedFile() {
		// A static field, so it always names the file from the most recent save.
		return new File(com.miritro.javafile.SettingDialog.filePath);
	}

	private int rawId(int index) {
		// Raw resources are named with 1-based numbers, so index 0 resolves ringtone_1.
		return activity.getResources().getIdentifier("ringtone_" + (index + 1), "raw", activity.getPackageName());
	}
}
