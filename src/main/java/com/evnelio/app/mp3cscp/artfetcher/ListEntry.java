/*
 * Serializable search result: display text, an optional image url, an icon resource id (-1 unless
 * given) and a flag that makes the adapter stretch the image with FIT_XY.
 */
package com.evnelio.app.mp3cscp.artfetcher;

import java.io.Serializable;

public class ListEntry implements Serializable {

	private static final long serialVersionUID = -4113826543207097385L;
	int icon_id = -1;
	public String text;
	public String url;
	public boolean centerIcon = false;

	public ListEntry(int ID, String t) {
		icon_id = ID;
		text = t;
	}

	public ListEntry(int ID, String t, String u) {
		this(ID, t);
		url = u;
	}

}
