package com.miritro.javafile;

/**
 * One bundled ringtone: its raw resource id and the title that the list shows.
 */
public class RingtoneDetails {
	private int ringtoneid;
	private String title;

	public int getRingtoneid() {
		return ringtoneid;
	}

	public void setRingtoneid(int ringtoneid) {
		this.ringtoneid = ringtoneid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
