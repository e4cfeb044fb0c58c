/*
 * Feeds a list of ListEntry search results into rows that show each entry's text and its image,
 * loaded from the entry's url. Images load asynchronously through the owning ArtFetcherActivity's
 * imageLoader, with memory and disk caching. getView reads entries by position from the list set
 * through setSourceIconified. getImage downloads the full bitmap for a tapped position and blocks
 * while it does so.
 */
package com.evnelio.app.mp3cscp.artfetcher;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	/**
	 * Supplies the layout inflater, string resources and the shared imageLoader used by getView.
	 */
	protected transient ArtFetcherActivity mContext;
	private ArrayList<ListEntry> mList;
	/**
	 * Used only by getImage, for the blocking full-size download.
	 */
	private ImageDownloader downloader = new ImageDownloader();

	private DisplayImageOptions options;

	public ListAdapter(ArtFetcherActivity context) {
		mContext = context;

		// The unknown-album drawable is shown while loading, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves cache memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_unknown_album)
				.showImageForEmptyUri(R.drawable.ic_unknown_album)
				.showImageOnFail(R.drawable.ic_unknown_album)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		init();
	}

	private void init() {
		mList = new ArrayList<ListEntry>();
	}

	/**
	 * Static inner class to improve View recycling / speed.
	 */
	static class ViewHolder {
		TextView label;
		ImageView image;
		ProgressBar mBar;
		View view;
		int position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		final ViewHolder holder;
		// A row is inflated only when there is no recycled one. The holder rides on the row's tag,
		// so recycled rows skip the findViewById calls.
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(
					R.layout.artwork_listrow, null);

			holder = new ViewHolder();

			holder.label = (TextView) row.findViewById(R.id.title);
			holder.image = (ImageView) row.findViewById(R.id.image);
			holder.mBar = (ProgressBar) row.findViewById(R.id.progressBar);
			holder.view = ((View) row.findViewById(R.id.eq6));

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// With a null list the row is returned as inflated or recycled, with no data bound.
		if (mList != null) {
			if (mList.get(position).centerIcon) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			holder.label.setText(mList.get(position).text);

			// A row whose text equals the "finding" hint string shows only that message: the image
			// and the spinner are both hidden.
			if (mList.get(position).text.equals(mContext
					.getString(R.string.artwork_finding_hint))) {
				holder.image.setVisibility(View.GONE);
				holder.mBar.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.mBar.setVisibility(View.VISIBLE);
			}

			String url = mList.get(position).url;
			if (url != null) {
				holder.position = position;
				// The image is requested only once the loader has been initialised. Otherwise the
				// row keeps whatever the view last showed.
				if (mContext.imageLoader.isInited()) {
					mContext.imageLoader.displayImage(url, holder.image,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									super.onLoadingStarted(imageUri, view);
									// While loading, the spinner replaces the image. On completion
									// or failure, the image (or the fail drawable) comes back and
									// the spinner is hidden.
									holder.image.setVisibility(View.INVISIBLE);
									holder.mBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									holder.image.setVisibility(View.VISIBLE);
									holder.mBar.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view, failReason);
									holder.image.setVisibility(View.VISIBLE);
									holder.mBar.setVisibility(View.GONE);
								}
							});
				}
			}

		}

		return row;
	}

	/**
	 * Keeps the caller's list itself rather than a copy. Later getView and getCount calls read
	 * whatever that list holds.
	 */
	public void setSourceIconified(ArrayList<ListEntry> src) {
		mList = src;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		if (mList != null)
			return mList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the constant 0 for every position. Callers reach entries by position through
		// getImage instead.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refreshList() {
		setSourceIconified(mList);
	}

	/**
	 * Performs network I/O on the calling thread, so callers run it off the main thread, as
	 * SearchResults does. Any exception, including an out-of-range position, yields null.
	 */
	public Bitmap getImage(int position) {

		try {
			return downloader.downloadBitmap(mList.get(position).url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
