/*
 * Holds state that list adapters share: a cursor, the host activity, an image loader and two
 * display flags, through plain getters and setters. Subclasses supply selection-count handling and
 * cursor initialisation.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.app.Activity;
import android.database.Cursor;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class AdapterHolder {

	private Cursor cursor;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * Both display flags start false until a setter changes them.
	 */
	private boolean showDetails = false;
    private boolean isShowNowplaying = false;

	public abstract void setSelectCount(int count);

	public abstract void initCursor(Cursor cursor);

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Only stores the reference; it neither calls initCursor nor closes the previous cursor.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public boolean isShowDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
	}

    public boolean isShowNowplaying() {
        return isShowNowplaying;
    }

    public void setShowNowplaying(boolean isShowNowplaying) {
        this.isShowNowplaying = isShowNowplaying;
    }
}
