package com.misarex.puffin_sounds;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The start: launches MainActivity under Robolectric, the host here, and prints the rows it shows.
 * Run by exec:exec (see README); it is no test, so Surefire passes it over.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
			System.err.println(failure.getTrace());
			System.exit(1);
		}
		// The looper and AsyncTask threads that Robolectric leaves would keep the JVM up.
		System.exit(0);
	}

	@Test
	public void run() {
		ListView list = startLoaded().findViewById(R.id.main_grid_view);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(text(row, R.id.ringtone_title) + "  [" + text(row, R.id.btn_play1) + "] [" + text(row, R.id.btn_setting1) + "]");
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	/** Starts the activity and waits until LoadRingtonThread has closed its loading dialog. */
	static MainActivity startLoaded() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
