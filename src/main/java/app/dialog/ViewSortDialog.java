/*
 * Shows a bottom sheet where the user picks how a media list is shown and sorted: layout style,
 * grid column count per orientation, artwork scaling, sort column and reverse order. The caller
 * sets an integer type and a preference key for each setting before showing it. The type decides
 * which option groups appear and which sort columns are offered. Each choice is written to
 * preferences under the caller's key and then announced with a broadcast that carries no extras,
 * so receivers must re-read the preferences. The order of steps is fixed: onCreate captures the
 * activity and theme, onViewCreated looks up views and sizes the sheet after the first layout, and
 * onActivityCreated fills the option grids; the keys and type survive recreation through the
 * instance state.
 */
package app.dialog;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.slider.Slider;
import table.ColumnTable;

public class ViewSortDialog extends BottomSheetDialogFragment
{
	/**
	 * Set in onCreate. Every preference getter and saver and every broadcast goes through it, so
	 * none of them can run before onCreate.
	 */
	private FragmentActivity activity;
	private final String tag="ViewSortDialog";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.view_sort_dialog, container, false);
	}
	public int getThemeStyleRes()
	{
		// Reads the skin preference and maps it to a bottom-sheet style. An empty, missing or
		// unknown skin name falls through to the red style.
		String theme=PreferenceUtils.getString(activity,getString(R.string.player_skin_key), "");
		int styleRes;
		switch (theme)
		{
			case "E Player Pink":
				styleRes=R.style.EPlayer_BottomSheetDialog_Pink;
				break;
			case "E Player Purple":
				styleRes=R.style.EPlayer_BottomSheetDialog_Purple;
				break;
			case "E Player Blue":
				styleRes=R.style.EPlayer_BottomSheetDialog_Blue;
				break;
			case "E Player Green":
				styleRes=R.style.EPlayer_BottomSheetDialog_Green;
				break;
			case "E Player Orange":
				styleRes=R.style.EPlayer_BottomSheetDialog_Orange;
				break;
			case "E Player Yellow":
				styleRes=R.style.EPlayer_BottomSheetDialog_Yellow;
				break;
			default:
				styleRes=R.style.EPlayer_BottomSheetDialog_Red;
				break;
		}
		return styleRes;
	}
	//View_type
	private String viewKey;
	public void saveViewType(String view){
		PreferenceUtils.putString(activity.getApplicationContext(),viewKey,view);
	}
	public String getViewType()
	{
		// An empty view key skips preferences and gives "_list". Otherwise the stored value is
		// returned, defaulting to viewSuffix(): "_grid" unless type is 5 or 8. The key must
		// already be set by setViewKey or restored from the bundle.
		return viewKey.isEmpty() ? "_list" : PreferenceUtils.getString(activity.getApplicationContext(),viewKey, viewSuffix());
	}
	public void setViewKey(String viewKey){
		this.viewKey=viewKey;
	}
	//grid_columns
	private String  gridItemCountKey,gridItemLandscapeCountKey;
	public void saveGridItemCount(int count){
		PreferenceUtils.putInt(activity.getApplicationContext(),gridItemCountKey,count);
	}
	public int getGridItemCount()
	{
		// The default is the list span from PlayerUtils, which is also the slider's minimum, so an
		// unset count puts the slider at its low end.
		return PreferenceUtils.getInt(activity.getApplicationContext(),gridItemCountKey, PlayerUtils.getListSpan(activity));
	}
	public void setGridItemCountKey(String GridItemCountKey){
		this.gridItemCountKey=GridItemCountKey;
	}
	//grid_columns_landscape
	public void saveGridItemCountLandscape(int count){
		PreferenceUtils.putInt(activity.getApplicationContext(),gridItemLandscapeCountKey,count);
	}
	public int getGridItemCountLandscape()
	{
		// Kept under its own key, so the portrait and landscape column counts are stored
		// independently with the same default.
		return PreferenceUtils.getInt(activity.getApplicationContext(),gridItemLandscapeCountKey, PlayerUtils.getListSpan(activity));
	}
	public void setGridItemCountLandscapeKey(String count){
		this.gridItemLandscapeCountKey=count;
	}
	//reverse_order
	public boolean isReverseSort()
	{
		// Defaults to ascending order (false) when nothing has been stored under the key.
		return PreferenceUtils.getBoolean(activity.getApplicationContext(),reverseSortKey,false);
	}
	private String reverseSortKey;
	public void saveReverseSort(boolean reverseSort){
		PreferenceUtils.putBoolean(activity.getApplicationContext(),reverseSortKey,reverseSort);
	}
	public void setReverseSortKey(String ReverseKey){
		this.reverseSortKey=ReverseKey;
	}
	//sort_order
	private String sortOrderKey;
	public void setSortOrderKey(String sortOrderkey){
		this.sortOrderKey=sortOrderkey;
	}
	public void saveSortOrder(String sortOrder){
		PreferenceUtils.putString(activity.getApplicationContext(),sortOrderKey,sortOrder);
	}
	public String getSortOrder()
	{
		// With no stored choice, sorting falls back to the _ID column, which is not among the grid
		// options, so no option starts highlighted.
		return PreferenceUtils.getString(activity.getApplicationContext(),sortOrderKey, MediaStore.Audio.AudioColumns._ID);
	}
	/**
	 * Captured once in onViewCreated. It picks the orientation label, whether the sheet height is
	 * capped, and which stored count seeds the slider.
	 */
	private int orientation;
	//artwork_scaletype
	private String artworkScaleTypeKey;
	public void saveArtworkScaleType(String scaleType){
		PreferenceUtils.putString(activity.getApplicationContext(),artworkScaleTypeKey,scaleType);
	}
	public void setArtworkScaleTypeKey(String scaleType){
		this.artworkScaleTypeKey=scaleType;
	}
	public String getArtworkScaleType()
	{
		// The default is the first entry of the image_scale_types array, which is also the
		// spinner's fallback position.
		return PreferenceUtils.getString(activity.getApplicationContext(), artworkScaleTypeKey, activity.getResources().getStringArray(R.array.image_scale_types)[0]);
	}
	public static void applyScaleType(ImageView image, String type)
	{
		// Matches the stored label against literal strings. An empty label gives FIT_CENTER. Any
		// other unmatched label leaves the image's scale type as it was.
		switch (type)
		{
			case "Center cropped":
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			case "Stretched":
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case "Fit center":
			case ""://by default
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
		}
	}
	/**
	 * Chooses the option sets in onActivityCreated. 0, 4, 6 and 7 hide the view section; 5 and 8
	 * get list styles only; the others get grid/list, the column slider and scaling.
	 */
	private int type;
	/**
	 * Start at -1 so the first tap on any position counts as a change, even on the option already
	 * highlighted from preferences.
	 */
	private int lastSortPosition=-1,lastViewPosition=-1;
	private ScrollView optionsScroll;
	private GridLayout viewGrid,sortGrid;
	private Slider gridCountSlider;
	private Spinner scaleTypeSpinner;
	private SortOptionsGrid viewOptionsAdapter,sortOptionsAdapter;
	private LinearLayout viewGridContainer,itemCountContainer;
	private CheckBox reverseSortCheckbox;
	private ColorStateList accentTint,disabledTint,primaryTint;
	private void updateSliderTint(String viewType){
		// Only the "_grid" view enables the slider. Every other view disables it and greys out the
		// thumb, ticks and active track. The tints are built in onActivityCreated before this
		// first runs.
		if(viewType.equals("_grid"))
		{
			gridCountSlider.setEnabled(true);
			gridCountSlider.setThumbTintList(accentTint);
			gridCountSlider.setTickTintList(accentTint);
			gridCountSlider.setTrackActiveTintList(primaryTint);
		}else{
			gridCountSlider.setEnabled(false);
			gridCountSlider.setThumbTintList(disabledTint);
			gridCountSlider.setTrackActiveTintList(disabledTint);
			gridCountSlider.setTickTintList(disabledTint);
		}
	}
	private void broadcastGridChange()
	{
		// Sent after the column slider moves, once the new count has been saved.
		activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.grid_change"));
	}
	private void broadcastViewChange()
	{
		// Sent after a different view style is tapped and saved.
		activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.view_change"));
	}
	private void broadcastReload()
	{
		// Sent after the sort column or the reverse flag changes.
		activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
	}
	@Override
	public void onViewCreated(final View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		viewGrid = v.findViewById(R.id.view_grid_layout);
		ImageView closeBtn = v.findViewById(R.id.close_drawer);
		closeBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					dismiss();
				}
			});
		gridCountSlider = v.findViewById(R.id.grid_count_slider);
		sortGrid = v.findViewById(R.id.sort_grid_layout);
		optionsScroll = v.findViewById(R.id.scrollView);
		scaleTypeSpinner = v.findViewById(R.id.imageScalingType);
		TextView orientationTxt=v.findViewById(R.id.orientation);
		// The orientation label is set here, while the view type section is filled later in
		// onActivityCreated.
		orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			orientationTxt.setText(R.string.landscape);
		} else
		{
			orientationTxt.setText(R.string.portrait);
		}
		viewGridContainer = v.findViewById(R.id.view_grid_container);
		itemCountContainer = v.findViewById(R.id.item_count_container);
		LinearLayout reverseSortContainer = v.findViewById(R.id.reverse_sort_container);
		reverseSortCheckbox = v.findViewById(R.id.reverse_sort_checkbox);
		// Tapping anywhere on the row toggles the checkbox. The new state is saved before the
		// reload broadcast, so receivers read the updated flag.
		reverseSortContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					reverseSortCheckbox.toggle();
					saveReverseSort(reverseSortCheckbox.isChecked());
					broadcastReload();
				}
			});
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Removed on its first call so the sizing runs once, after the scroll view has
					// been measured.
					v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					AppCompatDialog dialog=(BottomSheetDialog)getDialog();
					if(dialog==null) return;
					// design_bottom_sheet is the Material frame that holds the content. Its
					// background and height are replaced here.
					FrameLayout bottomSheet=dialog.findViewById(R.id.design_bottom_sheet);
					if(bottomSheet==null) return;
					bottomSheet.setBackgroundResource(R.drawable.drw_bottomsheet_bg);                
					com.google.android.material.bottomsheet.BottomSheetBehavior behavior=BottomSheetBehavior.from(bottomSheet);

					DisplayMetrics dm=new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Example: a scroll view measured at 900 px on a 2000 px tall screen gives a
					// desired height of 1000 and a cap of (2000 + 400) / 2 = 1200, so portrait
					// uses 1000. A 1500 px scroll view wants 1600 and is cut to 1200. Landscape
					// always uses the uncapped desired height.
					int desiredHeight=optionsScroll.getMeasuredHeight() + 100;
					int maxHeight=(dm.heightPixels + 400) / 2;
					ViewGroup.LayoutParams params=bottomSheet.getLayoutParams();
					if (orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						params.height = Math.min(desiredHeight, maxHeight);
					} else
					{
						params.height = desiredHeight;
					}
					bottomSheet.setLayoutParams(params);
					// A zero peek height, no hiding and the expanded state make the sheet open
					// straight to its full set height.
					behavior.setPeekHeight(0);
					behavior.setHideable(false);
					behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			});
	}
	/**
	 * The framework recreates fragments through a public no-argument constructor, so all setup
	 * comes through setters and the saved bundle.
	 */
	public ViewSortDialog(){}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		TypedValue typedValue=new TypedValue();
		// Each color falls back to its color resource when the attribute gives none. The grey tint
		// falls back to colorOnSurfaceContainer.
		TypedArray a=activity.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent, R.attr.colorOnSurfaceContainer, R.attr.colorPrimary});
		int accentColor=a.getColor(0, activity.getResources().getColor(R.color.colorAccent, activity.getTheme()));
		int disabledColor=activity.getResources().getColor(R.color.colorOnSurfaceContainer, activity.getTheme());
		int disabledColorAttr=a.getColor(1, disabledColor);
		int primaryColor=a.getColor(2, activity.getResources().getColor(R.color.colorPrimary, activity.getTheme()));
		a.recycle();
		accentTint = ColorStateList.valueOf(accentColor);
		disabledTint = ColorStateList.valueOf(disabledColorAttr);
		primaryTint = ColorStateList.valueOf(primaryColor);
		if (savedInstanceState != null)
		{
			// The type keeps its current value if it is missing from the bundle. Each key falls
			// back to an empty string, which makes getViewType return "_list".
			this.type = savedInstanceState.getInt("type", type);
			this.sortOrderKey = savedInstanceState.getString("sortOrderKey", "");
			this.reverseSortKey = savedInstanceState.getString("reverseSortOrderKey", "");
			this.viewKey = savedInstanceState.getString("viewKey", "");
			this.gridItemCountKey = savedInstanceState.getString("gridItemCountKey", "");
			this.gridItemLandscapeCountKey = savedInstanceState.getString("gridItemLandscapeCountKey", "");
			this.artworkScaleTypeKey = savedInstanceState.getString("artworkScaleTypeKey", "");
		}
		if(type!=0&&type!=4&&type!=6&&type!=7)
		{
			//view type options
			ColumnTable viewCol=new ColumnTable();
			// Types 5 and 8 get three list styles and no grid, so the column count row is hidden.
			if (type == 5 || type == 8)
			{
				viewCol.addTagged(activity.getString(R.string.big_list), R.drawable.vd_listview, "_list");
				viewCol.addTagged(activity.getString(R.string.small_list), R.drawable.vd_listview, "_list_1");
				viewCol.addTagged(activity.getString(R.string.no_icon_list), R.drawable.vd_listview, "_list_2");
				itemCountContainer.setVisibility(View.GONE); //for no_grid_list
			}
			else
			{
				viewCol.addTagged(activity.getString(R.string.grid), R.drawable.vd_grid_view, "_grid");
				viewCol.addTagged(activity.getString(R.string.list), R.drawable.vd_listview, "_list");
			}
			String viewTag=getViewType();
			this.viewOptionsAdapter = new SortOptionsGrid(activity, viewGrid, viewCol);
			// Highlights the stored view tag. If the stored tag is not in this table, nothing is
			// highlighted until the user taps.
			this.viewOptionsAdapter.setSelectedOption(viewTag);

			this.viewOptionsAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> p1, View p2, int pos, long p4)
					{
						// Tapping the same position again does nothing. A new position is saved,
						// highlighted, broadcast and applied to the slider.
						if (lastViewPosition != pos)
						{
							lastViewPosition = pos;
							String selectedViewType=viewOptionsAdapter.getOptionName(pos);
							saveViewType(selectedViewType);
							viewOptionsAdapter.setSelectedOption(selectedViewType);
							broadcastViewChange();
							updateSliderTint(selectedViewType);
						}
					}
				});
			//grid column slider
			if (type != 5 && type != 8)
			{
				int min=PlayerUtils.getListSpan(activity);
				int max=PlayerUtils.getGridSpan(activity);
				// The slider runs from the list span to the grid span given by PlayerUtils. It
				// starts at the count stored for the current orientation.
				gridCountSlider.setValueFrom(min);
				gridCountSlider.setValueTo(max);
				if(orientation==Configuration.ORIENTATION_LANDSCAPE)
					gridCountSlider.setValue(getGridItemCountLandscape());
				else gridCountSlider.setValue(getGridItemCount());
				updateSliderTint(viewTag);
				// Added after setValue, so seeding the initial value does not save anything or
				// send a broadcast.
				gridCountSlider.addOnChangeListener(new Slider.OnChangeListener(){
						@Override
						public void onValueChange(Slider slider, float value, boolean fromUser){
							// Reads the live configuration rather than the stored orientation
							// field. The float value is cut to an int before saving.
							if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
								saveGridItemCountLandscape((int) value);
							else saveGridItemCount((int) value);
							broadcastGridChange();
						}
					});
				//scaletype
				String[] scaleTypes=activity.getResources().getStringArray(R.array.image_scale_types);
				String scaleType=getArtworkScaleType();
				// Only the first three scale labels are compared. A stored label that matches none
				// gives -1, which is clamped to position 0.
				int index=scaleType.equals(scaleTypes[0])?0: scaleType.equals(scaleTypes[1])?1: scaleType.equals(scaleTypes[2])?2: -1;
				scaleTypeSpinner.setSelection(Math.max(index, 0));
				scaleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
						{
							// The spinner position indexes the same array, so the saved value is
							// the label itself, which applyScaleType later matches.
							saveArtworkScaleType(activity.getResources().getStringArray(R.array.image_scale_types)[pos]);
							activity.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.scaletype.changed"));
						}
						@Override
						public void onNothingSelected(AdapterView<?> p1)
						{}
					});
			}
		}else{
			// With no view section, the view, slider and scaling controls stay unwired for these
			// types.
			viewGridContainer.setVisibility(View.GONE);			
		}
		//add sort columns to grid
		ColumnTable sortOptions = new ColumnTable();
		// A type outside 0 to 8 matches no case and leaves the sort table empty. Types 0, 6 and 8
		// share the song columns.
		switch (this.type)
		{
			case 1:
				addArtistGroupOptions(sortOptions);
				break;
			case 2:
				addAlbumGroupOptions(sortOptions);
				break;
			case 0:
			case 6:
			case 8:
				addSongSortOptions(sortOptions);
				break;
			case 3:
				addNameSortOptions(sortOptions);
				break;
			case 4:
				addPlaylistSortOptions(sortOptions);
				break;
			case 5:
				addFolderSortOptions(sortOptions);
				break;
			case 7:
				addDateSortOptions(sortOptions);
				break;
		}
		this.sortOptionsAdapter = new SortOptionsGrid(activity, sortGrid, sortOptions);
		String sortOrder=getSortOrder();
		this.sortOptionsAdapter.setSelectedOption(sortOrder);
		// The checkbox reflects the stored flag before any tap, so the row listener toggles from
		// the saved state.
		reverseSortCheckbox.setChecked(isReverseSort());
		this.sortOptionsAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> p1, View p2, int pos, final long p4)
				{
					// The choice is always saved and highlighted, but a reload is sent only when
					// the position differs from the last one tapped. For example, tapping position
					// 2 twice saves twice and sends one reload.
					String selectedOrder=sortOptionsAdapter.getOptionName(pos);
					saveSortOrder(selectedOrder);
					sortOptionsAdapter.setSelectedOption(selectedOrder);
					if (lastSortPosition != pos)
					{
						lastSortPosition = pos;
						broadcastReload();
					}
				}
			});
	}
	private String viewSuffix()
	{
		// Gives the default view when none is stored: grid for types that offer it, list for types
		// 5 and 8.
		return type != 5 && type != 8 ? "_grid" : "_list";
	}
	private void addSongSortOptions(ColumnTable sortOptions)
	{
		sortOptions.addTagged(this.activity.getString(R.string.title), R.drawable.vd_title_sort, MediaStore.Audio.Media.TITLE);
		sortOptions.addTagged(this.activity.getString(R.string.artist), R.drawable.vd_artist, MediaStore.Audio.Media.ARTIST);
		sortOptions.addTagged(this.activity.getString(R.string.album), R.drawable.vd_album, MediaStore.Audio.Media.ALBUM);
		sortOptions.addTagged(this.activity.getString(R.string.date_added), R.drawable.vd_sort_by_date, MediaStore.Audio.Media.DATE_ADDED);
		sortOptions.addTagged(this.activity.getString(R.string.date_modified), R.drawable.vd_sort_by_date, MediaStore.Audio.Media.DATE_MODIFIED);
		sortOptions.addTagged(this.activity.getString(R.string.size), R.drawable.vd_sort_by_size, MediaStore.Audio.Media.SIZE);
		sortOptions.addTagged(this.activity.getString(R.string.duration), R.drawable.vd_sort_by_duration, MediaStore.Audio.Media.DURATION);
		sortOptions.addTagged(this.activity.getString(R.string.year), R.drawable.vd_sort_by_date, MediaStore.Audio.Media.YEAR);
		// Only type 6 adds a rating column, as the literal name "rating" rather than a MediaStore
		// constant.
		if (type == 6)
		{
			sortOptions.addTagged(this.activity.getString(R.string.rating), R.drawable.vd_star, "rating");
		}
	}
	private void addDateSortOptions(ColumnTable sortOptions)
	{
		sortOptions.addTagged(this.activity.getString(R.string.date_added), R.drawable.vd_sort_by_date, MediaStore.Audio.Media.DATE_ADDED);
	}
	private void addPlaylistSortOptions(ColumnTable sortOptions)
	{
		sortOptions.addTagged(this.activity.getString(R.string.title), R.drawable.vd_title_sort, MediaStore.Audio.Playlists.Members.TITLE);
		// "num_tracks" is a literal column name. The other playlist options use Playlists.Members
		// constants.
		sortOptions.addTagged(this.activity.getString(R.string.no_of_songs), R.drawable.vd_songs, "num_tracks");
		sortOptions.addTagged(this.activity.getString(R.string.duration), R.drawable.vd_sort_by_duration, MediaStore.Audio.Playlists.Members.DURATION);
		sortOptions.addTagged(this.activity.getString(R.string.date_added), R.drawable.vd_sort_by_duration, MediaStore.Audio.Playlists.Members.DATE_ADDED);
		sortOptions.addTagged(this.activity.getString(R.string.date_modified), R.drawable.vd_sort_by_duration, MediaStore.Audio.Playlists.Members.DATE_MODIFIED);
	}
	private void addArtistGroupOptions(ColumnTable sortOptions)
	{
		// The title option sorts artists by the ARTIST column, with track and album counts as the
		// alternatives.
		sortOptions.addTagged(this.activity.getString(R.string.title), R.drawable.vd_title_sort, MediaStore.Audio.AudioColumns.ARTIST);
		sortOptions.addTagged(this.activity.getString(R.string.no_of_songs), R.drawable.vd_songs, MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS);
		sortOptions.addTagged(this.activity.getString(R.string.no_of_album), R.drawable.vd_album, MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS);
	}
	private void addAlbumGroupOptions(ColumnTable sortOptions)
	{
		sortOptions.addTagged(this.activity.getString(R.string.title), R.drawable.vd_title_sort, MediaStore.Audio.AlbumColumns.ALBUM);
		sortOptions.addTagged(this.activity.getString(R.string.artist), R.drawable.vd_artist, MediaStore.Audio.AlbumColumns.ARTIST);
		sortOptions.addTagged(this.activity.getString(R.string.no_of_songs), R.drawable.vd_songs, MediaStore.Audio.Albums.NUMBER_OF_SONGS);
	}
	private void addFolderSortOptions(ColumnTable sortOptions)
	{
		// Folder options mix literal names with the MediaStore duration column, so whatever
		// queries the folders must accept these names.
		sortOptions.addTagged(this.activity.getString(R.string.folder_name), R.drawable.vd_title_sort, "ITEM_NAME");
		sortOptions.addTagged(this.activity.getString(R.string.no_of_songs), R.drawable.vd_songs, "NUMBER_OF_SONGS");
		sortOptions.addTagged(this.activity.getString(R.string.duration), R.drawable.vd_sort_by_duration, MediaStore.Audio.Media.DURATION);
	}
	private void addNameSortOptions(ColumnTable sortOptions)
	{
		// A single option, so the sort grid for type 3 has one entry.
		sortOptions.addTagged(this.activity.getString(R.string.title), R.drawable.vd_title_sort, "name");
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These bundle names must match the ones read back in onActivityCreated. The reverse key is stored as
		// "reverseSortOrderKey", not under the field name.
		outState.putInt("type", this.type);
		// The reverse key goes into the bundle under "reverseSortOrderKey", which differs from the
		// field name.
		outState.putString("sortOrderKey", this.sortOrderKey);
		outState.putString("reverseSortOrderKey", this.reverseSortKey);
		outState.putString("viewKey", this.viewKey);
		outState.putString("gridItemCountKey", this.gridItemCountKey);
		outState.putString("gridItemLandscapeCountKey", this.gridItemLandscapeCountKey);
		outState.putString("artworkScaleTypeKey",this.artworkScaleTypeKey);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity must be set before getThemeStyleRes reads the skin preference. setStyle
		// comes before super.onCreate so the style is in place before the dialog is built.
		this.activity = getActivity();
		setStyle(STYLE_NORMAL, getThemeStyleRes());
		super.onCreate(savedInstanceState);
	}
	/**
	 * Read when the option tables are built in onActivityCreated, so set it before that runs. After a restore,
	 * the saved value replaces it.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

}
