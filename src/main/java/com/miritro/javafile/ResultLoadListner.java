package com.miritro.javafile;

/**
 * Receives the ringtones that LoadRingtonThread delivers, on the UI thread.
 */
public interface ResultLoadListner {
	void onResultLoad(RingtoneDetails... details);
}
