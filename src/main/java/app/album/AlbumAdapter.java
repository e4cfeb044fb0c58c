/*
 * Binds rows of a MediaStore album cursor into grid cells or list rows, highlighting the search
 * filter in album and artist names, marking the now-playing album and loading cached cover art
 * through Glide. Column indices are cached when changeCursor receives a cursor, so bindView and
 * the name getters rely on that call coming first. In selection mode, a list of album ids is kept
 * across cursor changes. Each toggle or cursor swap recounts the selection and reports the count
 * and the all-selected state back to the owning AlbumFragment.
 */
package app.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.dialog.ViewSortDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

/*
 * Adapter for browsing albums
 */
class AlbumAdapter extends SimpleCursorAdapter
{
	/**
	 * Receives the selection and search callbacks and is the lifecycle owner for every Glide
	 * request; setFragment replaces it after the fragment is recreated.
	 */
	private AlbumFragment fragment;
	private final Locale locale;
	private final ForegroundColorSpan highlightSpan;
	private final String unknownAlbumName, unknownArtistName;

	// selection mode
	private boolean selectionMode = false, allSelected = false;
	private int selectedCount;
	/**
	 * Raw list of boxed Long album ids, so contains and remove with a long id autobox it and match
	 * by value, not by index.
	 */
	private final ArrayList selectedIds;

	private View.OnClickListener playClickListener;
	private View.OnClickListener optionsClickListener;

	/**
	 * Empty means no highlighting; bindView lowercases it in place using the default locale.
	 */
	private String filter = "";

	/**
	 * Column indices stay -1 until changeCursor sees a non-null cursor.
	 */
	private int albumColumn = -1;
	private int songCountColumn = -1;
	private int idColumn = -1;
	private int artistColumn = -1;
	/**
	 * Compared in bindView against "Center cropped", "Fit center", "Stretched" and the empty
	 * string; any other value gets no list transformation.
	 */
	private String imageScaleType = "";
	/**
	 * Fixed at construction, so switching between grid and list needs a new adapter, as
	 * setupGrid(true) creates.
	 */
	private final boolean listLayout;

	/*
	 * @constructor for {@link AlbumAdapter}
	 */
	AlbumAdapter(Context context, int res, Cursor cursor, String[] from, int[] to, int flags, AlbumFragment fragment)
	{
		super(context, res, cursor, from, to, flags);

		// Fallback unknown album/artist name
		unknownAlbumName = context.getString(R.string.unknown_album_name);
		unknownArtistName = context.getString(R.string.unknown_artist_name);

		selectedIds = new ArrayList();
		this.fragment = fragment;
		this.listLayout = fragment.getViewType().equals("_list");
		// need for highlighting matched text
		this.locale = Locale.getDefault();

		// highlighted text color
		TypedValue typedvalue = new TypedValue();
		int[] attrId = {R.attr.colorHighlighted};
		// The theme attribute wins; R.color.colorHighlighted is used only when the theme does not
		// supply it, and the TypedArray must be recycled after reading.
		TypedArray typedarray = context.obtainStyledAttributes(typedvalue.data, attrId);
		int defaultColor = context.getResources().getColor(R.color.colorHighlighted);
		int highlightColor = typedarray.getColor(0, defaultColor);
		typedarray.recycle();
		// One span instance is attached to every highlighted title and artist.
		this.highlightSpan = new ForegroundColorSpan(highlightColor);
	}

	/*
	 * Reset the column indices from cursor
	 */
	private void updateColumnIndices(Cursor cursor)
	{
		if (cursor != null)
		{
			idColumn = cursor.getColumnIndex(MediaColumns._ID);
			albumColumn = cursor.getColumnIndex(AlbumColumns.ALBUM);
			songCountColumn = cursor.getColumnIndex(AlbumColumns.NUMBER_OF_SONGS);
			artistColumn = cursor.getColumnIndex(AlbumColumns.ARTIST);
			// selectedCount is reset here and recounted by changeCursor while selection mode is
			// on.
			selectedCount = 0;
		}
	}

	/**
	 * Clear the selection
	 */
	private void clearSelection()
	{
		selectedCount = 0;
		allSelected = false;
		selectedIds.clear();
	}

	private void updateAllSelected(boolean all)
	{
		// The fragment is told only when the all-selected state actually flips.
		if (all != allSelected)
		{
			allSelected = all;
			fragment.setNavigationEnabled(allSelected);
		}
	}

	public String getAlbumName(int position)
	{
		Cursor cursor = getCursor();
		// Moves the adapter's shared cursor, and unlike getArtistName returns the raw column value
		// without the unknown-name fallback.
		cursor.moveToPosition(position);
		return cursor.getString(albumColumn);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// Populate the contents of layout
		final ViewHolder holder = (ViewHolder) view.getTag();

		final long albumId = cursor.getLong(idColumn);
		final int songCount = cursor.getInt(songCountColumn);

		final boolean isNowPlaying = (albumId == MusicUtils.getCurrentAlbumId());

		String album = cursor.getString(albumColumn);
		if (album == null || album.equals(MediaStore.UNKNOWN_STRING))
		{
			album = unknownAlbumName;
		}
		String artist = cursor.getString(artistColumn);
		if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING))
		{
			artist = unknownArtistName;
		}

		// Highlights only the first match, e.g. filter "Bea" on "The Beatles": lowercased indexOf
		// gives 4, end 7, so "Bea" is coloured.
		if (!TextUtils.isEmpty(filter))
		{
			// match search query in the text and highlight it
			filter = filter.toLowerCase(locale);
			// album match
			int start = album.toLowerCase(locale).indexOf(filter);
			if (start != -1)
			{
				int end = start + filter.length();
				Spannable title = new SpannableString(album);
				title.setSpan(highlightSpan, start, end, 33);
				holder.titleView.setText(title, TextView.BufferType.SPANNABLE);
			} else
			{
				holder.titleView.setText(album);
			}
			// artist match
			start = artist.toLowerCase(locale).indexOf(filter);
			if (start != -1)
			{
				int end = start + filter.length();
				Spannable details = new SpannableString(artist);
				details.setSpan(highlightSpan, start, end, 33);
				holder.detailsView.setText(details, TextView.BufferType.SPANNABLE);
			} else
			{
				holder.detailsView.setText(artist);
			}
		} else
		{
			holder.titleView.setText(album);
			holder.detailsView.setText(artist);
		}

		holder.songCountView.setText(String.valueOf(songCount));

		// set appropriate icon
		if (!selectionMode)
		{
			holder.optionsButton.setImageResource(R.drawable.vd_more);
			holder.checkBoxBackground.setVisibility(View.GONE);
		} else
		{
			// albumId is autoboxed to Long, so this matches the ids stored by toggleSelection and
			// toggleSelectAll.
			if (selectedIds.contains(albumId))
			{
				holder.optionsButton.setImageResource(R.drawable.vd_checkbox_selected);
				holder.checkBoxBackground.setVisibility(View.VISIBLE);
			} else
			{
				holder.optionsButton.setImageResource(R.drawable.vd_checkbox);
				holder.checkBoxBackground.setVisibility(View.GONE);
			}
		}

		// set track name blinker
		holder.titleView.setSelected(isNowPlaying);

		// Grid cells apply the scale type to the view. List rows start from the layout's fit
		// center and get it through the image transformations below.
		if (!listLayout)
			ViewSortDialog.applyScaleType(holder.iconView, imageScaleType);
		else
			holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Load the album cover async
		final File albumFile = AlbumArtCache.getAlbumFile(context, albumId);
		// A missing or still-temporary cover shows the placeholder; clear cancels any pending load
		// so a recycled view does not later receive another album's cover. openSearch is asked
		// only when no file exists at all.
		if (!albumFile.exists() || albumFile.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX))
		{
			if (!albumFile.exists())
				fragment.openSearch();
			Glide.with(fragment).clear(holder.iconView);
			holder.iconView.setImageResource(R.drawable.ic_unknown_album);
		} else
		{
			// The key includes the file's modification time, so a rewritten cover file for album 7
			// gets a new key, "album_7." plus the new time, and is not served from Glide's cache.
			ObjectKey artSignature = new ObjectKey("album_" + albumId + "." + albumFile.lastModified());
			RequestBuilder<Drawable> loader = Glide.with(fragment).load(albumFile);
			if (listLayout)
			{
				// Each list case rounds corners by 25 px and requests a 150 by 150 image.
				// "Stretched" also switches the view to FIT_XY after the FIT_CENTER set above.
				switch (imageScaleType)
				{
					case "Center cropped":
						loader = loader.transform(new CenterCrop(), new RoundedCorners(25)).override(150);
						break;
					case "Fit center":
					case "":
						loader = loader.transform(new FitCenter(), new RoundedCorners(25)).override(150);
						break;
					case "Stretched":
						loader = loader.transform(new RoundedCorners(25)).override(150);
						holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
						break;
				}

			}
			loader.placeholder(R.drawable.ic_unknown_album).signature(artSignature).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iconView);
		}
	}

	public ArrayList getSelectedIds()
	{
		return this.selectedIds;
	}

	String getArtistName(int position)
	{
		// getItem moves the cursor to the position before the read, and unknown or null artists
		// fall back to the localized name.
		Cursor mCursor = (Cursor) getItem(position);
		String artist = mCursor.getString(artistColumn);
		if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING))
		{
			artist = unknownArtistName;
		}
		return artist;
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		// Indices are refreshed only for a non-null cursor; a null cursor keeps the old ones, and
		// getCount becomes 0.
		super.changeCursor(cursor);
		if (cursor != null)
		{
			updateColumnIndices(cursor);
		}
		int numItems = getCount();
		if (selectionMode)
		{
			if (numItems == 0)
			{
				updateAllSelected(false);
			} else
			{
				// Recount against the new rows. With selectedIds {3,5,9} and new rows 3 and 5,
				// selectedCount is 2 of 2, so all-selected turns on. Id 9 stays in the list.
				selectedCount = 0;
				for (int i = 0; i < getCount(); ++i)
				{
					long itemId = getItemId(i);
					if (this.selectedIds.contains(itemId))
					{
						++this.selectedCount;
					}
				}
				updateAllSelected(selectedCount == getCount());
			}
		}
	}

	void toggleSelectAll()
	{
		if (getCount() == 0)
		{
			return;
		}
		// Selects all when not everything is selected, otherwise deselects. Only ids in the
		// current cursor are touched.
		boolean selected = !allSelected;
		for (int i = 0; i < getCount(); ++i)
		{
			long itemId = getItemId(i);
			if (selected)
			{
				if (!selectedIds.contains(itemId))
				{
					selectedIds.add(itemId);
				}
			} else
			{
				// The boxed long is removed by value.
				selectedIds.remove(itemId);
			}
		}
		if (selected)
		{
			selectedCount = getCount();
		} else
		{
			selectedCount = 0;
		}
		updateAllSelected(selectedCount == getCount());
		// The fragment gets selectedIds.size(), which also counts ids kept from earlier cursors,
		// while selectedCount counts only current rows.
		fragment.updateSelectedCount(selectedIds.size());
		notifyDataSetChanged();
	}

	void toggleSelection(int position)
	{
		long itemId = getItemId(position);
		if (selectedIds.contains(itemId))
		{
			selectedIds.remove(itemId);
			--selectedCount;
		} else
		{
			selectedIds.add(itemId);
			++selectedCount;
		}

		fragment.updateSelectedCount(selectedIds.size()); // update the selected items count
		// With 4 rows and a fourth selection, selectedCount equals getCount, so all-selected turns
		// on.
		updateAllSelected(selectedCount == getCount());
		notifyDataSetChanged();
	}

	public void setFragment(AlbumFragment fragment)
	{
		this.fragment = fragment;
	}

	public void setOptionsClickListener(View.OnClickListener listener)
	{
		this.optionsClickListener = listener;
	}

	public void setPlayClickListener(View.OnClickListener listener)
	{
		this.playClickListener = listener;
	}

	public void setImageScaleType(String value)
	{
		// Rebinds every visible row with the new scale type.
		imageScaleType = value;
		notifyDataSetChanged();
	}

	void setFilter(String text)
	{
		// Does not rebind; loadAlbums calls this before starting the query, and the highlight
		// appears when the resulting cursor is bound.
		filter = text;
	}

	void setSelectionMode(boolean selectionMode)
	{
		this.selectionMode = selectionMode;
		// Leaving selection mode drops every selected id.
		if (!selectionMode)
			clearSelection();
		notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);

		ViewHolder holder = new ViewHolder();
		holder.titleView = view.findViewById(R.id.title);
		holder.songCountView = view.findViewById(R.id.song_count);
		holder.detailsView = view.findViewById(R.id.extra_details);
		holder.iconView = view.findViewById(R.id.icon);
		holder.checkBoxBackground = view.findViewById(R.id.id_check_box_bg);
		holder.playButton = view.findViewById(R.id.play_item);
		holder.optionsButton = view.findViewById(R.id.item_options);
		// Listeners are read when the row is created, so setPlayClickListener and
		// setOptionsClickListener must be called before the first newView.
		holder.playButton.setOnClickListener(playClickListener);
		holder.optionsButton.setOnClickListener(optionsClickListener);

		view.setTag(holder);

		return view;
	}

	/**
	 * Caches the row's child views in the view tag, so bindView does no findViewById calls.
	 */
	static class ViewHolder
	{
		TextView titleView, detailsView, songCountView;
		ImageButton optionsButton, playButton;
		ImageView iconView, checkBoxBackground;
	}
}
