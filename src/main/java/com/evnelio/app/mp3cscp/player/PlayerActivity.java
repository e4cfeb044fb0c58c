/*
 * Drives the full-screen now-playing screen. It binds to the playback service through MusicUtils,
 * and once onServiceConnected stores the binder interface in playbackService, controls, key
 * presses and broadcasts become calls on that interface followed by a UI refresh.
 * refreshNowPlaying pulls track text, queue position, duration and mode icons from the service,
 * and a self-rearming handler message keeps the seek bar in step while playback runs. A view pager
 * shows artwork for each queue entry, and a sliding panel holds a drag-sortable queue list whose
 * rows open a popup of per-song actions handled by PopupItemClickListener and performSongAction.
 * The screen can also play a single file or URI passed in the launching intent, and it reopens
 * that item itself when repeat is on.
 */
package com.evnelio.app.mp3cscp.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.AlertListAdapter;
import app.dialog.RingtonePermissionDialog;
import app.dialog.SongDetailsDialog;
import pager.ArtworkPageTransformer;
import app.playlist.members.Song;
import app.playlist.members.SongRepository;
import app.songlist.SongListAdapter;
import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.MainClass;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.equalizer.EqualizerActivity;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MediaLookup;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.NowPlayingCursor;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.myview.RatingBarVector;
import com.evnelio.app.mp3cscp.myview.RepeatingImageButton;
import com.evnelio.app.mp3cscp.myview.SlidingUpPanelLayout;
import com.evnelio.app.mp3cscp.player.servicefun.PlaybackService;
import com.evnelio.app.mp3cscp.settings.SettingsActivity;
import com.evnelio.app.mp3cscp.tageditor.TagEditorActivity;
import com.mobeta.android.dslv.DragSortListView;
import media.playback.MediaPlaybackService;
import table.ColumnTable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PlayerActivity extends BaseAppCompatActivity implements ServiceConnection
{

	/**
	 * Handle returned by MusicUtils.bindToService in onCreate and handed back to
	 * MusicUtils.unbindFromService in onDestroy.
	 */
	private MusicUtils.ServiceToken serviceToken;

	{
		// Instance initializer that runs before the constructor body and sets the starting state.
		// The final handler and both final receivers are created here because final fields must be
		// assigned before construction ends. Fields declared further down without initializers
		// keep the values set here.
		lastKeyTime = 0L;
		currentPath = "";
		pageChangeEnabled = false;
		activity = this;
		isSeeking = false;
		isExternalPlayback = false;
		dataUri = null;
		// -1 means no queue row has had its popup opened yet; showPlaylistPopup sets the real row
		// index.
		contextMenuPosition = -1;
		// Message 1 refreshes the seek bar and re-arms itself every second. scheduleProgressUpdate
		// only re-arms while isPlaying is true, so the loop stops on its own once that turns
		// false.
		progressHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					updateSeekProgress();
					scheduleProgressUpdate(1000L);
				}

			}
		};
		// Receives the player broadcasts registered at the end of onCreate. Metachanged and
		// playstatechanged, and any other action that gets past the early returns below, end in
		// refreshNowPlaying. Any exception is logged rather than thrown.
		playbackReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context ctx, Intent intent)
			{
				try
				{
					String action = intent.getAction();
					if (action == null)
					{
						return;
					}
					if (action.equals("com.evnelio.app.mp3cscp.player.queuechanged"))
					{
						// An empty queue leaves nothing to show, so the player closes. Otherwise
						// the artwork pager gets one page per queue entry.
						if (MusicUtils.service.getQueueLength() == 0)
						{
							finish();
							return;
						}
						artworkAdapter.setPageCount(playbackService.getQueueLength());
						onQueueUpdated();
					}
					else
					{
						// After an external file completes, repeat current and repeat all reopen the same
						// file. Any other mode closes the player.
						if (action.equals("com.evnelio.app.mp3cscp.player.playbackcomplete") && isExternalPlayback && playbackService != null)
						{
							int repeatMode = playbackService.getRepeatMode();
							if (currentPath != null && !currentPath.isEmpty() && (repeatMode == PlaybackService.REPEAT_CURRENT || repeatMode == PlaybackService.REPEAT_ALL))
							{
								// Stop, open, then play is the same sequence onServiceConnected
								// uses to start the external item.
								playbackService.stop();
								playbackService.openFile(currentPath, true);
								playbackService.play();
								return;
							}
							playbackService.closeFile();
							finish();
						}
					}

					// An artwork change rebuilds the whole activity, so the pager pages are
					// inflated again and read their image files anew.
					if (action.equals("com.evnelio.app.mp3cscp.artwork.change"))
					{
						recreate();
						return;
					}
					refreshNowPlaying();
				}
				catch (Exception e)
				{
					DebugLog.logException(e);
				}
			}
		};
		// Handles app-wide control broadcasts. Exit and playerexit close the player, restart
		// recreates it, reload rebuilds the queue list, and other actions are ignored.
		controlReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context ctx, Intent intent)
			{
				String action = intent.getAction();
				if (action == null)
				{
					return;
				}
				if (!action.equals("com.evnelio.app.mp3cscp.exit") && !action.equals("com.evnelio.app.mp3cscp.playerexit"))
				{
					if (action.equals("com.evnelio.app.mp3cscp.restart"))
					{
						recreate();
						return;
					}
					if (action.equals("com.evnelio.app.mp3cscp.reload"))
					{
						loadPlaylistView();
						return;
					}
				}
				else
				{
					finish();
				}
			}
		};
	}

	private final String TAG = "PlayerActivity";
	/**
	 * Adapter for the queue list. loadPlaylistView creates it once, and PopupItemClickListener
	 * reads row titles from it.
	 */
	SongListAdapter playlistAdapter;
	/**
	 * Row popup for the queue list. showPlaylistPopup replaces it on each open, and
	 * PopupItemClickListener and ShowPopupRunnable reach it through this field.
	 */
	ListPopupWindow popupWindow;
	private final Handler progressHandler;
	/**
	 * Binder interface to the playback service. It is null until onServiceConnected and again
	 * after onServiceDisconnected.
	 */
	private MediaPlaybackService playbackService;
	private AudioManager audioManager;
	private DragSortListView playlistView;
	private SeekBar playSeekBar;
	private SeekBar volumeSeekBar;
	/**
	 * Last stream volume this screen set or read, in stream steps from 0 to maxVolume. toggleMute
	 * restores this level after a mute.
	 */
	private int volumeLevel;
	private int maxVolume;
	private ImageButton repeatButton;
	private ImageButton shuffleButton;
	/**
	 * Theme colors read in onCreate. The accent color tints active repeat and shuffle buttons and
	 * the primary color tints inactive ones.
	 */
	private int accentColor;
	private int primaryColor;
	private ImageButton playButton;
	private ImageButton drawerButton;
	private ImageButton favButton;
	private ImageButton shareButton;
	private RatingBarVector ratingBar;
	private TextView trackNumText;
	private TextView totalPosText;
	private TextView curPosText;
	private TextView titleText;
	private TextView toolbarTitleText;
	private TextView detailsText;
	private TextView ratingText;
	/**
	 * True while the user drags the seek bar, so updateSeekProgress leaves the bar and the
	 * position text alone during the drag.
	 */
	private boolean isSeeking;
	/**
	 * Duration in milliseconds, read in refreshNowPlaying. It is the base for converting between
	 * the 0 to 1000 seek bar scale and play positions.
	 */
	private long trackDuration;
	/**
	 * Time of the last first key press or D-pad seek, used by the 400 ms gate in both key
	 * handlers.
	 */
	private long lastKeyTime;
	private Toast toast;
	/**
	 * scrubStartPosition is the play position when a scrub hold began, and lastScrubOffset is the
	 * offset of the last seek actually issued. Both are reset when repcnt is 0.
	 */
	private long scrubStartPosition;
	private long lastScrubOffset;
	private SlidingUpPanelLayout slidingPanel;
	/**
	 * True when the intent named a file path or a data URI. This screen then plays that item
	 * itself and leaves out the queue-only menu items.
	 */
	private boolean isExternalPlayback;
	/**
	 * File path from the intent's path extra; dataUri is used only when this is empty.
	 */
	private String path;
	private Uri dataUri;
	private TextView rewindText;
	private TextView forwardText;
	/**
	 * Seek step in seconds for the rewind and forward buttons, taken from the player seek time
	 * preference.
	 */
	private long seekSeconds;
	/**
	 * Item actually opened for external playback, kept so it can be reopened when repeat is on.
	 */
	String currentPath;
	private final BroadcastReceiver playbackReceiver;
	private final BroadcastReceiver controlReceiver;
	/**
	 * Queue index of the row whose popup is open; performSongAction and PopupItemClickListener
	 * read it after the click.
	 */
	int contextMenuPosition;

	/**
	 * Flips the current track's favorite state off the main thread, then shows the returned state
	 * on the UI thread. If the service call fails, the icon is left as it was.
	 */
	private void toggleFavorite()
	{
		(new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					long trackId = playbackService.getAudioId();
					final boolean added = SongRepository.toggleFavorite(PlayerActivity.this, trackId, true);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							setFavoriteIcon(added);
						}
					});
				}
				catch (RemoteException e)
				{
				}
			}
		})).start();
	}

	/**
	 * The numeric item ids here are the ones handleMenuSelection switches on. Both the options
	 * menu and the context menu use this list.
	 */
	private void addOptionMenuItems(Menu menu)
	{
		menu.add(0, 14, 0, getString(R.string.equalizer))
			.setIcon(R.drawable.vd_eq).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Party shuffle and clearing apply only to the queue, so they are left out for external
		// playback. onPrepareOptionsMenu looks up item 12 only in the same case.
		if (!isExternalPlayback)
		{
			menu.add(0, 12, 0, getString(R.string.party_shuffle))
				.setIcon(R.drawable.vd_party_shuffle);
			menu.add(0, 22, 0, getString(R.string.menu_songlist_clear))
				.setIcon(R.drawable.vd_playlist_recent);
		}
		menu.add(0, 52, 0, getString(R.string.add_to_playlist))
			.setIcon(R.drawable.vd_playlist_add);
		menu.add(0, 54, 0, getString(R.string.share))
			.setIcon(R.drawable.vd_share);
		menu.add(0, 58, 0, getString(R.string.ringtone_menu_short))
			.setIcon(R.drawable.vd_use_as_ringtone);
		menu.add(0, 5, 0, getString(R.string.setting))
			.setIcon(R.drawable.vd_setting);
		menu.add(0, 57, 0, getString(R.string.delete))
			.setIcon(R.drawable.vd_delete);
		menu.add(0, 10, 0, getString(R.string.menu_exit))
			.setIcon(R.drawable.vd_exit);
	}

	/**
	 * Cycles repeat off, then all, then current, then off again. updateRepeatIcon
	 * reads the same value from getRepeatMode. Choosing repeat current also turns the shuffle
	 * value off; previous does the reverse, so the two are never on together.
	 */
	private void cycleRepeatMode()
	{
		if (playbackService == null)
		{
			return;
		}
		try
		{
			int mode = playbackService.getRepeatMode();
			if (mode == PlaybackService.REPEAT_OFF)
			{
				playbackService.setRepeatMode(PlaybackService.REPEAT_ALL);
				showToast(R.string.repeat_all_notif);
			}
			else
			{
				if (mode == PlaybackService.REPEAT_ALL)
				{
					playbackService.setRepeatMode(PlaybackService.REPEAT_CURRENT);
					if (playbackService.getShuffleMode() != PlaybackService.SHUFFLE_OFF)
					{
						playbackService.setShuffleMode(PlaybackService.SHUFFLE_OFF);
						updateShuffleIcon();
					}
					showToast(R.string.repeat_current_notif);
				}
				else
				{
					playbackService.setRepeatMode(PlaybackService.REPEAT_OFF);
					showToast(R.string.repeat_off_notif);
				}
			}
			updateRepeatIcon();
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Finds the queue row of a row's options button. The button's parent is the row layout, two
	 * levels above that is the list, and getPositionForView maps the row layout to its index. This
	 * depends on how the row layout is nested.
	 */
	private void onPlaylistRowMenuClick(View s)
	{
		View layout = (View) s.getParent();
		DragSortListView view = (DragSortListView) layout.getParent().getParent(); //listview
		int row = view.getPositionForView(layout);  //row
		showPlaylistPopup(row, s);
	}

	/**
	 * Fills the popup with the actions for contextMenuPosition, sizes it to the widest item and
	 * hands clicks to PopupItemClickListener. It runs on the thread started by showPlaylistPopup,
	 * and the show call itself is posted to the UI thread.
	 */
	private void showRowPopupMenu(View anchor)
	{
		ColumnTable queue_table = buildPlaylistRowMenu(contextMenuPosition); // passing current item index from playLists
		AlertListAdapter adapter = new AlertListAdapter(this, queue_table, 1);
		popupWindow.setAdapter(adapter);
		popupWindow.setAnchorView(anchor);
		int width = PlayerUtils.measureMaxItemWidth(this, adapter);
		popupWindow.setContentWidth(width);
		popupWindow.setOnItemClickListener(new PopupItemClickListener(this, adapter));
		this.runOnUiThread(new ShowPopupRunnable(this));
	}

	/**
	 * Keys not handled fall through to default dispatch.
	 */
	private boolean handleKeyDown(KeyEvent event, int keyCode)
	{
		try
		{
			// A new press (repeat count 0) resets lastKeyTime, so the D-pad seek below does not
			// fire on the first press. It fires only once the key has been held for more than 400
			// ms, and then at most once every 400 ms.
			if (event.getRepeatCount() == 0)
			{
				lastKeyTime = System.currentTimeMillis();
			}
			// Volume up, plus and numpad 8 raise the volume, while volume down, minus and numpad 2
			// lower it. D-pad up and down do the same further below.
			if (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
			{
				if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MINUS)
				{
					if (keyCode != KeyEvent.KEYCODE_PLUS)
					{
						if (keyCode != KeyEvent.KEYCODE_NUMPAD_2)
						{
							if (keyCode != KeyEvent.KEYCODE_NUMPAD_8)
							{
								switch (keyCode)
								{
									case KeyEvent.KEYCODE_DPAD_UP:
										volumeUp();
										return true;
									case KeyEvent.KEYCODE_DPAD_DOWN:
										volumeDown();
										return true;
									case KeyEvent.KEYCODE_DPAD_LEFT:
										if (System.currentTimeMillis() - lastKeyTime > 400L)
										{
											lastKeyTime = System.currentTimeMillis();
											// The value from getPosition is the play position
											// here, the same one curPosText shows. Rewinding 10 s
											// past the start instead makes the same previous
											// call as the previous button.
											long ms = playbackService.getPosition();
											ms -= 10 * 1000;
											if (ms < 0L)
												playbackService.previous();
											else
												playbackService.seek(ms);
										}
										return true;
									case KeyEvent.KEYCODE_DPAD_RIGHT:
										if (System.currentTimeMillis() - lastKeyTime > 400L)
										{
											lastKeyTime = System.currentTimeMillis();
											long cdMillis = playbackService.getPosition();
											// Within 5 s of the end, this skips to the next track
											// instead of seeking 10 s ahead. For example, at
											// 175000 ms of a 178000 ms track, 180000 exceeds the
											// duration, so next is called.
											if (cdMillis + 5 * 1000 > playbackService.getDuration())
											{
												playbackService.next();
											}
											else
											{
												cdMillis += 10 * 1000;
												playbackService.seek(cdMillis);
											}
										}
										return true;
								}
							}
							else
							{
								volumeUp();
								return true;
							}
						}
						else
						{
							volumeDown();
							return true;
						}
					}
					else
					{
						volumeUp();
						return true;
					}
				}
				else
				{
					volumeDown();
					return true;
				}
			}
			else
			{
				volumeUp();
				return true;
			}
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}

		// Reached for keys that no branch claims and after a RemoteException, so other keys keep
		// their normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Volume and D-pad up/down already acted on key down, so their up events are only consumed. M
	 * and volume mute toggle mute, N goes to next, P to previous, space and D-pad center play or
	 * pause, R cycles repeat, S toggles shuffle.
	 */
	private boolean handleKeyUp(KeyEvent event, int keyCode)
	{
		try
		{
			// Keys already acted on in handleKeyDown skip this whole chain and end at the final
			// return true, so they are only consumed.
			if (keyCode != KeyEvent.KEYCODE_DPAD_UP
				&& keyCode != KeyEvent.KEYCODE_DPAD_DOWN
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_MINUS
				&& keyCode != KeyEvent.KEYCODE_PLUS
				&& keyCode != KeyEvent.KEYCODE_NUMPAD_2
				&& keyCode != KeyEvent.KEYCODE_NUMPAD_8)
			{
				if (keyCode != KeyEvent.KEYCODE_M)
				{
					if (keyCode != KeyEvent.KEYCODE_N)
					{
						if (keyCode != KeyEvent.KEYCODE_P)
						{
							if (keyCode != KeyEvent.KEYCODE_SPACE)
							{
								if (keyCode != KeyEvent.KEYCODE_MUTE
									&& keyCode != KeyEvent.KEYCODE_VOLUME_MUTE)
								{
									if (keyCode != KeyEvent.KEYCODE_R)
									{
										if (keyCode != KeyEvent.KEYCODE_S)
										{
											// Media play acts only while isPlaying is false, and
											// media pause only while it is true.
											// Each key therefore only ever plays or only ever
											// pauses.
											if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY)
											{
												if (keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE)
												{
													switch (keyCode)
													{
														case KeyEvent.KEYCODE_DPAD_LEFT:
															// A release within 400 ms of lastKeyTime seeks once
															// more. A short tap, which handleKeyDown lets pass,
															// therefore still seeks on release, using the same
															// rules as the key down branch.
															if (System.currentTimeMillis() - lastKeyTime < 400L)
															{
																lastKeyTime = System.currentTimeMillis();
																long ms = playbackService.getPosition();
																ms -= 10 * 1000;
																if (ms < 0L)
																	playbackService.previous();
																else
																	playbackService.seek(ms);
															}
															return true;
														case KeyEvent.KEYCODE_DPAD_RIGHT:
															if (System.currentTimeMillis() - lastKeyTime < 400L)
															{
																lastKeyTime = System.currentTimeMillis();
																long cdMillis = playbackService.getPosition();
																if (cdMillis + 5 * 1000 > playbackService.getDuration())
																{
																	playbackService.next();
																}
																else
																{
																	cdMillis += 10 * 1000;
																	playbackService.seek(cdMillis);
																}
															}
															return true;
														// Plays or pauses. The progress loop is restarted on
														// play because it stops re-arming while paused.
														case KeyEvent.KEYCODE_DPAD_CENTER:
															if (playbackService != null)
															{
																if (playbackService.isPlaying())
																{
																	playbackService.pause();
																}
																else
																{
																	playbackService.play();
																	scheduleProgressUpdate(1000L);
																}
																updatePlayPauseIcon();
															}
															return true;
														default:
															switch (keyCode)
															{
																case KeyEvent.KEYCODE_MEDIA_NEXT:
																	if (playbackService != null)
																		playbackService.next();
																	return true;
																case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
																	if (playbackService != null)
																		playbackService.previous();
																	return true;
																// Rewind jumps to the start of the current track
																// rather than stepping back.
																case KeyEvent.KEYCODE_MEDIA_REWIND:
																	if (playbackService != null)
																		playbackService.seek(0L);
																	return true;
																default:
																	switch (keyCode)
																	{
																		// Numpad 4, 5 and 6 act as previous, play or pause,
																		// and next.
																		case KeyEvent.KEYCODE_NUMPAD_4:
																			if (playbackService != null)
																				playbackService.previous();
																			return true;
																		case KeyEvent.KEYCODE_NUMPAD_5:
																			if (playbackService != null)
																			{
																				if (playbackService.isPlaying())
																				{
																					playbackService.pause();
																				}
																				else
																				{
																					playbackService.play();
																					scheduleProgressUpdate(1000L);
																				}
																				updatePlayPauseIcon();
																			}
																			return true;
																		case KeyEvent.KEYCODE_NUMPAD_6:
																			if (playbackService != null)
																				playbackService.next();
																			return true;
																		default:
																			// Keys not matched anywhere get normal dispatch.
																			return super.dispatchKeyEvent(event);
																	}
															}
													}
												}
												else if (playbackService != null
													&& playbackService.isPlaying())
												{
													playbackService.pause();
													updatePlayPauseIcon();
												}
												return true;
											}
											if (playbackService != null && !playbackService.isPlaying())
											{
												playbackService.play();
												scheduleProgressUpdate(1000L);
												updatePlayPauseIcon();
											}
											return true;
										}
										else
										{
											toggleShuffle();
											return true;
										}
									}
									else
									{
										cycleRepeatMode();
										return true;
									}
								}
								else
								{
									toggleMute();
									return true;
								}
							}
							else
							{
								if (playbackService != null)
								{
									if (playbackService.isPlaying())
									{
										playbackService.pause();
									}
									else
									{
										playbackService.play();
										scheduleProgressUpdate(1000L);
									}
									updatePlayPauseIcon();
								}
								return true;
							}
						}
						if (playbackService != null)
							playbackService.previous();
						return true;
					}
					if (playbackService != null)
						playbackService.next();
					return true;
				}
				toggleMute();
				return true;
			}
			return true;
		}
		catch (RemoteException ex)
		{
			DebugLog.logException(ex);
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Handles both options and context menu items by id. Every path returns true, so the item is
	 * always reported as consumed, including unknown ids and failed service calls.
	 */
	private boolean handleMenuSelection(MenuItem item)
	{
		try
		{
			int menuId = item.getItemId();
			switch (menuId)
			{
				case android.R.id.home:
					finish();
					return true;
				case 3:
					Intent main = new Intent();
					main.setClass(this,
							MainClass.class);
					startActivity(main);
					finish();
					return true;
				case 5:
					startActivity(new Intent(this, SettingsActivity.class));
					return true;
				// Exit pauses playback first, then broadcasts exit. controlReceiver in this
				// activity finishes the screen on that broadcast.
				case 10:
					try
					{
						if (MusicUtils.service != null && MusicUtils.service.isPlaying())
						{
							MusicUtils.service.pause();
						}
					}
					catch (Exception e)
					{
						DebugLog.logException(e);
					}
					sendBroadcast(new Intent("com.evnelio.app.mp3cscp.exit"));
					return true;
				case 12:
					MusicUtils.togglePartyShuffle();
					return true;
				case 14:
					startActivity(new Intent(this, EqualizerActivity.class));
					return true;
				// Clearing stops the playback service and broadcasts playerexit, which
				// controlReceiver also turns into finish. Nothing happens if MusicUtils holds no
				// service.
				case 22:
					if (MusicUtils.service != null)
					{
						MusicUtils.stopPlaybackService();
						sendBroadcast(new Intent("com.evnelio.app.mp3cscp.playerexit"));
					}
					return true;
				case 52:
					if (playbackService != null)
					{
						long[] songIds = new long[1];
						songIds[0] = playbackService.getAudioId();
						PlayerUtils.showAddToPlaylistDialog(this, songIds);
					}
					return true;
				case 54:
					shareCurrentTrack();
					return true;
				case 57:
					// The delete dialog gets a one-element id array and a title formatted for one
					// item.
					long[] deleteIds = new long[1];
					deleteIds[0] = playbackService.getAudioId();

					String title = getString(R.string.delete_items, 1);
					PlayerUtils.showDeleteSongsDialog(this, deleteIds, title);
					return true;
				case 58:
					RingtonePermissionDialog askRingToneDialog = new RingtonePermissionDialog();
					askRingToneDialog.setSongId(playbackService.getAudioId());
					askRingToneDialog.show(getSupportFragmentManager(), "ChangeRingtoneDialog");
					return true;
				default:
					return true;
			}
		}
		catch (RemoteException ex)
		{
			DebugLog.logException(ex);
		}
		return true;
	}

	/**
	 * Runs a row popup action on the queue entry at arrayIndex. The song id is read from the
	 * service at that queue index, and menuId is one of the ids buildPlaylistRowMenu puts in the
	 * table. label is used only by delete, ids without a case do nothing, and any exception is
	 * logged.
	 */
	final void performSongAction(int menuId, int arrayIndex, CharSequence label)
	{

		try
		{
			long[] songIds = new long[1];
			songIds[0] = MusicUtils.service.getTrackIdAt(arrayIndex);
			long currentId = songIds[0];
			switch (menuId)
			{
				case 52:
					PlayerUtils.showAddToPlaylistDialog(this, songIds);
					break;
				case 53:
					SongDetailsDialog songsDialog = new SongDetailsDialog();
					songsDialog.setSongId(songIds[0]);
					songsDialog.setAlbumId(MediaLookup.getAlbumId(this, songIds[0]));
					songsDialog.show(getSupportFragmentManager(), "SongsInfoDialog");
					break;
				case 54:
					PlayerUtils.shareFiles(this, songIds);
					break;
				case 55:
					Bundle args = new Bundle();
					args.putLongArray("ids", songIds);
					Intent tagEditorIntent = new Intent(this,
							TagEditorActivity.class);
					tagEditorIntent.putExtras(args);
					startActivity(tagEditorIntent);
					break;
				case 57:
					PlayerUtils.showDeleteSongsDialog(this, songIds, label);
					break;
				case 58:
					PlayerUtils.promptSetRingtone(this, currentId);
					break;
				case 62:
					PlayerUtils.startCutter(this, currentId);
					break;
				case 77:
					PlayerUtils.startFavoritesService(this, songIds, false);
					break;
				case 78:
					PlayerUtils.startFavoritesService(this, songIds, true);
					break;
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Pending message 1 is removed before sending, so at most one tick is queued. No tick is
	 * scheduled while isPlaying is false.
	 */
	private void scheduleProgressUpdate(long delay)
	{
		try
		{
			if (playbackService != null && playbackService.isPlaying())
			{
				Message msg = progressHandler.obtainMessage(1);
				progressHandler.removeMessages(1);
				progressHandler.sendMessageDelayed(msg, delay);
			}
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	private void updateSeekProgress()
	{
		if (playbackService != null && !isSeeking)
		{
			try
			{
				long pos = playbackService.getPosition();
				// Progress is in thousandths of the track: 90000 ms into a 180000 ms track gives
				// 90000 * 1000 / 180000 = 500. A negative position or an unknown duration shows
				// --:-- and an empty bar.
				if (pos >= 0L && trackDuration > 0L)
				{
					curPosText.setText(PlayerUtils.formatDuration(pos));
					playSeekBar.setProgress((int) (pos * 1000L / trackDuration));
				}
				else
				{
					curPosText.setText("--:--");
					playSeekBar.setProgress(0);
				}
			}
			catch (RemoteException e)
			{
				DebugLog.logException(e);
			}
		}
	}

	/**
	 * Pulls everything shown for the current track from the service. It is called on connect and
	 * for most player broadcasts.
	 */
	private void refreshNowPlaying()
	{
		try
		{
			if (playbackService == null)
			{
				return;
			}
			titleText.setText(playbackService.getTrackName());
			String artist = playbackService.getArtistName();
			// The service's unknown-artist placeholder is replaced with the localized
			// unknown-artist string.
			String artistText = "<unknown>".equals(artist) ? getString(R.string.unknown_artist_name) : artist;
			detailsText.setText(artistText);
			toolbarTitleText.setText(playbackService.getAlbumName());
			// The integer addition happens before the string join, so queue position 0 of 12 shows
			// 1/12.
			String trackNum = playbackService.getQueuePosition() + 1 + "/" + playbackService.getQueueLength();
			trackNumText.setText(trackNum);
			// The rating is read off the main thread and applied back on the UI thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					long audioId = MusicUtils.getCurrentSongId();
					final float rating = SongRepository.getRating(PlayerActivity.this, audioId);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							ratingBar.setRating(rating);
							ratingText.setText(rating + "/5");
						}
					});
				}
			}).start();
			if (artworkAdapter != null)
			{
				artworkAdapter.setPageCount(playbackService.getQueueLength());
			}
			// suppress the page listener while the pager follows the service
			pageChangeEnabled = false;
			artworkPager.setCurrentItem(playbackService.getQueuePosition());
			pageChangeEnabled = true;
			trackDuration = playbackService.getDuration();
			totalPosText.setText(PlayerUtils.formatDuration(trackDuration));
			// Unlike scheduleProgressUpdate, this sends the tick without checking isPlaying, so
			// the bar and position are drawn once even while paused. The tick then re-arms only if
			// playback is running.
			Message msg = progressHandler.obtainMessage(1);
			progressHandler.removeMessages(1);
			progressHandler.sendMessageDelayed(msg, 0L);
			updatePlayPauseIcon();
			updateRepeatIcon();
			updateShuffleIcon();
			updateFavoriteIcon();
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Driven by the previous button's repeat listener, with howlong treated as elapsed hold time
	 * in ms. The first call (repcnt 0) records the start, and later calls seek back by an offset
	 * that grows with hold time. For example, 3000 ms gives 30000 ms, and 7000 ms gives (2000 *
	 * 40) + 50000 = 130000 ms.
	 */
	private void scrubBackward(int repcnt, long howlong)
	{
		if (playbackService == null)
		{
			return;
		}
		try
		{
			if (repcnt == 0)
			{
				scrubStartPosition = playbackService.getPosition();
				lastScrubOffset = 0L;
			}
			else
			{
				long delta;
				if (howlong < 5000L)
				{
					// seek at 10x speed for the first 5 seconds
					delta = howlong * 10L;
				}
				else
				{
					// seek at 40x after that
					delta = (howlong - 5000L) * 40L + 50000L;
				}
				long newpos = scrubStartPosition - delta;
				// Going past the start makes the same previous call as the previous button.
				// The offset then continues from the end of the new track by adding its length.
				if (newpos < 0L)
				{
					// The duration is read after previous, so it is the new track's length. For
					// example, start 5000 with delta 20000 gives -15000, and on a 200000 ms track
					// the seek lands at 185000.
					playbackService.previous();
					long duration = playbackService.getDuration();
					scrubStartPosition += duration;
					newpos += duration;
				}
				// Seeks only when the offset has grown by more than 250 ms since the last issued
				// seek, which limits service calls. A negative repcnt forces the seek regardless.
				if (delta - lastScrubOffset > 250L || repcnt < 0)
				{
					playbackService.seek(newpos);
					lastScrubOffset = delta;
				}
				updateSeekProgress();
			}
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Forward twin of scrubBackward, with the same speed curve and 250 ms seek throttle; passing
	 * the end moves to the next track.
	 */
	private void scrubForward(int repcnt, long howlong)
	{
		if (playbackService == null)
		{
			return;
		}
		try
		{
			if (repcnt == 0)
			{
				scrubStartPosition = playbackService.getPosition();
				lastScrubOffset = 0L;
			}
			else
			{
				long delta;
				if (howlong < 5000L)
				{
					// seek at 10x speed for the first 5 seconds
					delta = howlong * 10L;
				}
				else
				{
					// seek at 40x after that
					delta = (howlong - 5000L) * 40L + 50000L;
				}
				long newpos = scrubStartPosition + delta;
				long duration = playbackService.getDuration();
				// The duration is read before next, so the old track's length is subtracted. For
				// example, start 170000 plus delta 30000 on a 180000 ms track gives 200000, and
				// the new track is sought to 20000.
				if (newpos >= duration)
				{
					playbackService.next();
					scrubStartPosition -= duration;
					newpos -= duration;
				}
				if (delta - lastScrubOffset > 250L || repcnt < 0)
				{
					playbackService.seek(newpos);
					lastScrubOffset = delta;
				}
				updateSeekProgress();
			}
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Shows pause while playing and play otherwise; without a service the icon is left unchanged.
	 */
	private void updatePlayPauseIcon()
	{
		try
		{
			if (playbackService != null)
			{
				if (playbackService.isPlaying())
				{
					playButton.setImageResource(R.drawable.vd_player_pause);
				}
				else
				{
					playButton.setImageResource(R.drawable.vd_player_play);
				}
			}
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Any mode other than current or all shows off. Every mode except off is
	 * tinted with the accent color.
	 */
	private void updateRepeatIcon()
	{
		if (playbackService == null)
		{
			return;
		}
		try
		{
			int mode = playbackService.getRepeatMode();
			if (mode != PlaybackService.REPEAT_CURRENT)
			{
				if (mode != PlaybackService.REPEAT_ALL)
				{
					repeatButton.setImageResource(R.drawable.vd_repeat_off);
				}
				else
				{
					repeatButton.setImageResource(R.drawable.vd_repeat);
				}
			}
			else
			{
				repeatButton.setImageResource(R.drawable.vd_repeat_once);
			}
			if (playbackService.getRepeatMode() == PlaybackService.REPEAT_OFF)
			{
				repeatButton.setColorFilter(primaryColor);
			}
			else
			{
				repeatButton.setColorFilter(accentColor);
			}
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Any shuffle mode other than off shows the pressed shuffle icon with the accent tint.
	 */
	private void updateShuffleIcon()
	{
		if (playbackService == null)
		{
			return;
		}
		try
		{
			if (playbackService.getShuffleMode() != PlaybackService.SHUFFLE_OFF)
			{
				shuffleButton.setImageResource(R.drawable.vd_shuffle_pressed);
			}
			else
			{
				shuffleButton.setImageResource(R.drawable.vd_shuffle);
			}
			if (playbackService.getShuffleMode() == PlaybackService.SHUFFLE_OFF)
			{
				shuffleButton.setColorFilter(primaryColor);
			}
			else
			{
				shuffleButton.setColorFilter(accentColor);
			}
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Builds a cursor over the service's queue with the listed columns and swaps it into the list
	 * adapter. The adapter is created and attached only on the first call, so later calls, such as
	 * from the reload broadcast, keep the same adapter and its listeners.
	 */
	private void loadPlaylistView()
	{
		String[] cols = {"_id", "title", "album_id", "album", "artist_id", "artist", "duration"};
		NowPlayingCursor cursor = new NowPlayingCursor(playbackService, cols, this);
		if (playlistAdapter == null)
		{
			playlistAdapter = new SongListAdapter(this, R.layout.listrow, null, new String[0], new int[0], 0, null);
			// Each row's options button opens the row popup through onPlaylistRowMenuClick.
			playlistAdapter.setOptionsClickListener(view -> onPlaylistRowMenuClick(view));
			playlistAdapter.setDefaultIconRes(R.drawable.vd_drag);
			playlistView.setAdapter(playlistAdapter);
		}
		playlistAdapter.changeCursor(cursor);
	}

	/**
	 * Shares the current track with the same helper that the row popup share action uses.
	 */
	private void shareCurrentTrack()
	{
		try
		{
			PlayerUtils.shareFiles(this, new long[]{playbackService.getAudioId()});
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * One Toast is kept and its text replaced, rather than creating a new toast for each message.
	 */
	private void showToast(int resId)
	{
		if (toast == null)
		{
			toast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
		}
		toast.setText(resId);
		toast.show();
	}

	/**
	 * Muting saves the current level in volumeLevel and sets the volume to 0. Unmuting restores
	 * volumeLevel, or half the maximum when nothing was saved; with a maximum of 15, integer
	 * division gives 7. The volume bar is moved to match.
	 */
	private void toggleMute()
	{
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (current == 0)
		{
			int restore = volumeLevel;
			if (restore == 0)
			{
				restore = maxVolume / 2;
			}
			volumeLevel = restore;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restore, AudioManager.FLAG_SHOW_UI);
			volumeSeekBar.setProgress(volumeLevel);
		}
		else
		{
			volumeLevel = current;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
			volumeSeekBar.setProgress(0);
		}
	}

	/**
	 * Turning shuffle on from repeat current also moves repeat to all, so shuffle and
	 * repeat current never hold together.
	 */
	private void toggleShuffle()
	{
		if (playbackService == null)
		{
			return;
		}
		try
		{
			int mode = playbackService.getShuffleMode();
			if (mode == PlaybackService.SHUFFLE_OFF)
			{
				playbackService.setShuffleMode(PlaybackService.SHUFFLE_ON);
				if (playbackService.getRepeatMode() == PlaybackService.REPEAT_CURRENT)
				{
					playbackService.setRepeatMode(PlaybackService.REPEAT_ALL);
					updateRepeatIcon();
				}
				showToast(R.string.shuffle_on_notif);
			}
			else if (mode == PlaybackService.SHUFFLE_ON || mode == PlaybackService.SHUFFLE_PARTY)
			{
				playbackService.setShuffleMode(PlaybackService.SHUFFLE_OFF);
				showToast(R.string.shuffle_off_notif);
			}
			updateShuffleIcon();
		}
		catch (RemoteException e)
		{
			DebugLog.logException(e);
		}
	}

	/**
	 * Reads favorite membership off the main thread with the same lookup buildPlaylistRowMenu
	 * uses, then sets the icon on the UI thread. A failed service call leaves the icon unchanged.
	 */
	private void updateFavoriteIcon()
	{
		(new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					long trackId = playbackService.getAudioId();
					final boolean favorite = SongRepository.containsSong(PlayerActivity.this, 2L, trackId, "FAVORITE");
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							setFavoriteIcon(favorite);
						}
					});
				}
				catch (RemoteException e)
				{
				}
			}
		})).start();
	}

	/**
	 * Filled icon for favorites, outline otherwise.
	 */
	private void setFavoriteIcon(boolean favorite)
	{
		if (favorite)
		{
			favButton.setImageResource(R.drawable.vd_favorites);
		}
		else
		{
			favButton.setImageResource(R.drawable.vd_favorite_border);
		}
	}

	/**
	 * Builds a map from song id to rating from the songs SongRepository returns, hands it to the
	 * list adapter, then redraws the list on the UI thread.
	 */
	private void loadPlaylistRatings()
	{
		(new Thread(new Runnable()
		{
			public void run()
			{
				List list = SongRepository.getPlaylistSongs(PlayerActivity.this, 3L);
				HashMap map = new HashMap<>();
				int size = list.size();
				for (int i = 0; i < size; i++)
				{
					Song song = (Song) list.get(i);
					map.put(song.getSongId(), song.getRating());
				}
				playlistAdapter.setRatings(map);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						playlistAdapter.notifyDataSetChanged();
					}
				});
			}
		})).start();
	}

	/**
	 * Steps the music stream down one level from the current system volume, not from volumeLevel,
	 * and clamps it at 0. It shows the system volume UI and moves the volume bar.
	 */
	private void volumeDown()
	{
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeLevel = current;
		if (current > 0)
		{
			volumeLevel = current - 1;
		}
		if (volumeLevel < 0)
		{
			volumeLevel = 0;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, AudioManager.FLAG_SHOW_UI);
		volumeSeekBar.setProgress(volumeLevel);
	}

	/**
	 * Same as volumeDown but upward, clamped at maxVolume.
	 */
	private void volumeUp()
	{
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeLevel = current;
		if (current < maxVolume)
		{
			volumeLevel = current + 1;
		}
		if (volumeLevel >= maxVolume)
		{
			volumeLevel = maxVolume;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, AudioManager.FLAG_SHOW_UI);
		volumeSeekBar.setProgress(volumeLevel);
	}

	public void onQueueUpdated()
	{

	}

	/**
	 * Routes every key event through the two handlers. Events that are neither down nor up are
	 * consumed without any action.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN)
			return handleKeyDown(event, event.getKeyCode());
		else if (action == KeyEvent.ACTION_UP)
			return handleKeyUp(event, event.getKeyCode());
		return true;
	}

	/**
	 * Context menu items share the options menu handler.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return handleMenuSelection(item);
	}

	/**
	 * Builds the UI and wires the listeners, then registers the control receiver, binds to the
	 * service and registers the playback receiver. Track data appears only once onServiceConnected
	 * runs.
	 */
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.media_player);

		TypedValue typedValue = new TypedValue();

		// Accent and primary colors come from the theme, falling back to the app's color resources
		// when an attribute is missing.
		TypedArray tArgb = activity.obtainStyledAttributes(typedValue.data,
				new int[]{R.attr.colorAccent, R.attr.colorPrimary});
		accentColor = tArgb.getColor(0, activity.getResources().getColor(R.color.colorAccent));
		primaryColor = tArgb.getColor(1, activity.getResources().getColor(R.color.colorPrimary));
		tArgb.recycle();

		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		ImageView logoView = findViewById(R.id.toolbar_logo);
		toolbarTitleText = findViewById(R.id.toolbar_title);
		Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vd_play, getTheme());
		new InsetDrawable(drawable, 0, 0, 10, 0);
		logoView.setImageResource(R.drawable.vd_play);
		logoView.setColorFilter(accentColor);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		slidingPanel = findViewById(R.id.sliding_panel);
		slidingPanel.setEnableDragViewTouchEvents(true);
		RelativeLayout handle = findViewById(R.id.playlist_handle);

		slidingPanel.setDragView(handle);
		drawerButton = findViewById(R.id.btn_drawer);
		drawerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The panel opens only while the volume bar is hidden, matching the sound button,
				// which disables sliding while the bar shows.
				if (volumeSeekBar.getVisibility() != View.VISIBLE)
					slidingPanel.expandPanel();
			}
		});
		slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
		{
			@Override
			public void onPanelSlide(View panel, float slideOffset)
			{

			}

			@Override
			public void onPanelAnchored(View view)
			{

			}

			@Override
			public void onPanelCollapsed(View view)
			{
				drawerButton.setImageResource(R.drawable.vd_arrow_up);
			}

			@Override
			public void onPanelExpanded(View view)
			{
				drawerButton.setImageResource(R.drawable.vd_arrow_down);
			}
		});
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				// Back collapses the queue panel first, then dismisses an open row popup, and only
				// then closes the screen.
				if (slidingPanel.isPanelExpanded())
				{
					slidingPanel.collapsePanel();
				}
				else
				{
					if (popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
					}
					else
					{
						finish();
					}
				}
			}
		});
		final ImageButton rewindButton = findViewById(R.id.btn_rewind);
		final ImageButton forwardButton = findViewById(R.id.btn_forward);

		// The preference is stored as a string of seconds, with 5 as the default. onResume reads
		// it again, so a changed setting applies on return.
		seekSeconds = Long.parseLong(PreferenceUtils.getStringValue(this, getString(R.string.player_seek_time_key), "5"));
		rewindButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					// Moves back by seekSeconds converted to ms (5 s is 5000 ms), then redraws the
					// bar at once instead of waiting for the next tick.
					playbackService
							.seek(playbackService.getPosition() - seekSeconds * 1000);
					updateSeekProgress();
				}
				catch (Exception e)
				{
					DebugLog.logException(e);
				}
			}
		});
		forwardButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					playbackService
							.seek(playbackService.getPosition() + seekSeconds * 1000);
					updateSeekProgress();
				}
				catch (Exception e)
				{
					DebugLog.logException(e);
				}
			}
		});

		rewindText = findViewById(R.id.tv_rewind);
		forwardText = findViewById(R.id.tv_forward);

		final ImageButton soundButton = findViewById(R.id.btn_sound);
		soundButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switches between two control sets. Showing the volume bar hides the favorite,
				// share, drawer and seek-step controls and locks the panel, and it only opens
				// while the panel is collapsed. Hiding the bar restores those controls and unlocks
				// sliding.
				if (volumeSeekBar.getVisibility() == View.VISIBLE)
				{
					volumeSeekBar.setVisibility(View.GONE);
					favButton.setVisibility(View.VISIBLE);
					shareButton.setVisibility(View.VISIBLE);
					rewindButton.setVisibility(View.VISIBLE);
					forwardButton.setVisibility(View.VISIBLE);
					rewindText.setVisibility(View.VISIBLE);
					forwardText.setVisibility(View.VISIBLE);
					drawerButton.setVisibility(View.VISIBLE);
					slidingPanel.setSlidingEnabled(true);
				}
				else
				{
					if (!slidingPanel.isPanelExpanded())
					{
						volumeSeekBar.setVisibility(View.VISIBLE);
						favButton.setVisibility(View.GONE);
						shareButton.setVisibility(View.GONE);
						drawerButton.setVisibility(View.GONE);
						rewindButton.setVisibility(View.GONE);
						forwardButton.setVisibility(View.GONE);
						rewindText.setVisibility(View.GONE);
						forwardText.setVisibility(View.GONE);
						slidingPanel.setSlidingEnabled(false);
					}
				}
			}
		});
		volumeSeekBar = findViewById(R.id.volumebar);
		// Starts hidden; the sound button shows it.
		volumeSeekBar.setVisibility(View.GONE);
		artworkPager = findViewById(R.id.albumart_pager);
		// Starts with 0 pages. refreshNowPlaying and the queuechanged broadcast set the count to
		// the queue length.
		artworkAdapter = new ArtworkPagerAdapter(this, 0);
		trackNumText = findViewById(R.id.tracknum);
		titleText = findViewById(R.id.title);
		detailsText = findViewById(R.id.details);
		ratingText = findViewById(R.id.ratingnum);
		curPosText = findViewById(R.id.play_cur_pos);
		totalPosText = findViewById(R.id.play_total_pos);

		Intent args = getIntent();
		Bundle bundle = args.getExtras();
		// An external item comes from a non-empty path extra or, failing that, from non-empty
		// intent data. Either one sets isExternalPlayback.
		if (bundle != null)
		{
			path = bundle.getString("path");
			isExternalPlayback = !TextUtils.isEmpty(path);
		}
		if (!isExternalPlayback)
		{
			dataUri = args.getData();
			if (dataUri == null || dataUri.toString().isEmpty())
			{
				isExternalPlayback = false;
			}
			else
			{
				isExternalPlayback = true;
			}
		}
		repeatButton = findViewById(R.id.repeat);
		playButton = findViewById(R.id.play_all);
		shuffleButton = findViewById(R.id.shuffle);
		final RepeatingImageButton nextButton = findViewById(R.id.next);
		final RepeatingImageButton prevButton = findViewById(R.id.previous);

		favButton = findViewById(R.id.btn_fav);
		shareButton = findViewById(R.id.btn_share);
		playSeekBar = findViewById(R.id.playseekbar);
		ratingBar = findViewById(R.id.ratingbar);

		artworkPager.setAdapter(artworkAdapter);
		artworkPager.setPageTransformer(true, new ArtworkPageTransformer());
		artworkPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int page)
			{
				try
				{
					// Selections are forwarded to the service only while pageChangeEnabled is
					// true. It stays false until the first refreshNowPlaying and during that
					// method's own setCurrentItem, so following the service does not echo back to
					// it.
					if (pageChangeEnabled && playbackService != null)
					{
						playbackService.setQueuePosition(page);
					}
				}
				catch (RemoteException e)
				{
					DebugLog.logException(e);
				}
			}
		});

		// The seek bar works in thousandths of the track, matching updateSeekProgress and the seek
		// listener below.
		playSeekBar.setMax(1000);

		// Volume is handled in steps of the music stream, and the volume bar uses the same 0 to
		// maxVolume range.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		volumeSeekBar.setMax(maxVolume);
		volumeSeekBar.setProgress(volumeLevel);

		repeatButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View anchor)
			{
				cycleRepeatMode();
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View anchor)
			{
				toggleShuffle();
			}
		});

		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View anchor)
			{
				// After play, the progress loop is restarted because it stops re-arming while
				// paused. Once a service is present, the icon is refreshed after either branch and
				// after a RemoteException.
				try
				{
					if (playbackService == null)
					{
						return;
					}
					if (playbackService.isPlaying())
					{
						playbackService.pause();
					}
					else
					{
						playbackService.play();
						scheduleProgressUpdate(1000L);
					}
				}
				catch (RemoteException e)
				{
					DebugLog.logException(e);
				}
				updatePlayPauseIcon();
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View anchor)
			{
				try
				{
					if (playbackService == null)
					{
						return;
					}
					playbackService.previous();
				}
				catch (RemoteException e)
				{
					DebugLog.logException(e);
				}
			}
		});

		// While previous is held, the repeat listener drives scrubBackward with the hold time and
		// repeat count.
		prevButton.setRepeatListener(new RepeatingImageButton.RepeatListener()
		{
			@Override
			public void onRepeat(View anchor, long howlong, int repcnt)
			{
				scrubBackward(repcnt, howlong);
			}
		}, 260L);

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View anchor)
			{
				try
				{
					if (playbackService == null)
					{
						return;
					}
					playbackService.next();
				}
				catch (RemoteException e)
				{
					DebugLog.logException(e);
				}
			}
		});

		// While next is held, the repeat listener drives scrubForward in the same way.
		nextButton.setRepeatListener(new RepeatingImageButton.RepeatListener()
		{
			@Override
			public void onRepeat(View anchor, long howlong, int repcnt)
			{
				scrubForward(repcnt, howlong);
			}
		}, 260L);

		favButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View anchor)
			{
				toggleFavorite();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View anchor)
			{
				shareCurrentTrack();
			}
		});

		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromuser)
			{
				if (fromuser && playbackService != null)
				{
					try
					{
						// Maps bar units back to ms: progress 250 on a 200000 ms track seeks to
						// 50000. Only user drags seek, because the fromuser check ignores
						// setProgress calls from updateSeekProgress.
						playbackService.seek(trackDuration * progress / 1000L);
						curPosText.setText(PlayerUtils.formatDuration(playbackService.getPosition()));
					}
					catch (RemoteException e)
					{
						DebugLog.logException(e);
					}
				}
			}

			public void onStartTrackingTouch(android.widget.SeekBar seekBar)
			{
				isSeeking = true;
			}

			public void onStopTrackingTouch(android.widget.SeekBar seekBar)
			{
				isSeeking = false;
			}
		});

		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromuser)
			{
				// User drags set the stream volume directly without the system volume UI, unlike
				// the keys and mute, which pass FLAG_SHOW_UI.
				if (fromuser)
				{
					volumeLevel = progress;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}

			public void onStartTrackingTouch(android.widget.SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(android.widget.SeekBar seekBar)
			{
			}
		});

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged(RatingBar ratingBar, final float rating, boolean touched)
			{
				// Only touch changes are saved, so the setRating call in refreshNowPlaying does
				// not write the rating back.
				if (touched)
				{
					Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The rating is stored off the main thread. Afterwards the label, the
							// two rating broadcasts and the list adapter are updated on the UI
							// thread.
							final long audioId = MusicUtils.getCurrentSongId();
							SongRepository.setRating(PlayerActivity.this, audioId, rating);
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									ratingText.setText(rating + "/5");
									sendBroadcast(new Intent("com.evnelio.app.mp3cscp.player.update"));
									sendBroadcast(new Intent("com.evnelio.app.mp3cscp.player.musicservicecommand.rating_changed"));
									playlistAdapter.setRating(audioId, rating);
								}
							});
						}
					});
					thread.start();
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evnelio.app.mp3cscp.exit");
		filter.addAction("com.evnelio.app.mp3cscp.reload");
		filter.addAction("com.evnelio.app.mp3cscp.playerexit");
		filter.addAction("com.evnelio.app.mp3cscp.restart");

		// From API 33 the receiver is registered with an explicit export flag; older versions use
		// the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(controlReceiver, filter, Context.RECEIVER_EXPORTED);
		}
		else
		{
			registerReceiver(controlReceiver, filter);
		}

		// Binding completes later; this activity, as the ServiceConnection, then receives
		// onServiceConnected and onServiceDisconnected.
		serviceToken = MusicUtils.bindToService(this, this);

		// These player broadcasts go to playbackReceiver, registered after binding. Each one
		// refreshes the screen or closes or recreates it.
		filter = new IntentFilter();
		filter.addAction("com.evnelio.app.mp3cscp.player.metachanged");
		filter.addAction("com.evnelio.app.mp3cscp.player.queuechanged");
		filter.addAction("com.evnelio.app.mp3cscp.player.playstatechanged");
		filter.addAction("com.evnelio.app.mp3cscp.player.playbackcomplete");
		filter.addAction("com.evnelio.app.mp3cscp.artwork.change");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(playbackReceiver, new IntentFilter(filter), Context.RECEIVER_EXPORTED);
		}
		else
		{
			registerReceiver(playbackReceiver, new IntentFilter(filter));
		}
	}

	/**
	 * No menu items are added until the service is connected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
									ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		if (playbackService == null)
		{
			return;
		}
		try
		{
			menu.setHeaderTitle(getString(R.string.option_menu));

			addOptionMenuItems(menu);
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		addOptionMenuItems(menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Pending progress ticks are dropped so the handler stops touching views after
		// destruction. Both receivers registered in onCreate are unregistered and the service is
		// unbound.
		super.onDestroy();
		progressHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(controlReceiver);
		MusicUtils.unbindFromService(serviceToken);
		unregisterReceiver(playbackReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return handleMenuSelection(item);

	}

	@Override
	protected void onPause()
	{
		// Ticks are stopped while the screen is hidden only in external playback; onResume
		// restarts them.
		if (isExternalPlayback)
		{
			progressHandler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Item 12 exists only outside external playback, so it is looked up only then. Its title
		// and icon show whether party shuffle is on.
		if (!isExternalPlayback)
		{
			MenuItem item = menu.findItem(12);
			int icon;
			int itemId;
			if (MusicUtils.getPartyShuffleMode() == PlaybackService.SHUFFLE_PARTY)
			{
				icon = R.drawable.vd_shuffle_pressed;
				itemId = R.string.party_shuffle_off;
			}
			else
			{
				icon = R.drawable.vd_shuffle;
				itemId = R.string.party_shuffle;
			}
			item.setTitle(itemId);
			item.setIcon(icon);
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		this.seekSeconds = Long.parseLong(PreferenceUtils.getStringValue(this, getString(R.string.player_seek_time_key), "5"));

		// The rewind and forward labels show the current step in seconds.
		this.rewindText.setText(String.valueOf(seekSeconds));
		this.forwardText.setText(String.valueOf(seekSeconds));
		// onPause stops the ticks in external playback; restart them
		scheduleProgressUpdate(0L);

	}

	/**
	 * Stores the service interface and then prepares the screen. Track details are refreshed
	 * before the queue list is set up, and a RemoteException in the first part returns before the
	 * list is built.
	 */
	public void onServiceConnected(ComponentName compName, IBinder iBinder)
	{
		playbackService = MediaPlaybackService.Stub.asInterface(iBinder);
		try
		{
			// An external item is started only when the service is not paused. The path extra
			// wins; otherwise a file URI is opened by its path and any other URI by its full
			// string.
			if (isExternalPlayback && !playbackService.isPaused())
			{
				if (!TextUtils.isEmpty(path))
				{
					currentPath = path;
				}
				else if ("file".equals(dataUri.getScheme()))
				{
					currentPath = dataUri.getPath();
				}
				else
				{
					currentPath = dataUri.toString();
				}
				playbackService.stop();
				playbackService.openFile(currentPath, true);
				playbackService.play();
			}
			else if (playbackService != null && playbackService.getAudioId() == -1L)
			{
				finish();
				return;
			}
			refreshNowPlaying();
		}
		catch (RemoteException ex)
		{
			DebugLog.logException(ex);
			return;
		}
		try
		{
			playlistView = findViewById(android.R.id.list);
			loadPlaylistView();
			loadPlaylistRatings();
			playlistView.setDragEnabled(true);
			playlistView.setRemoveListener(new DragSortListView.RemoveListener()
			{
				@Override
				public void remove(int i)
				{
					try
					{
						// Swipe removal deletes the range from i to i, a single entry, in the
						// service and the same row from the adapter, keeping both lists aligned.
						MusicUtils.service.removeTracks(i, i);
						playlistAdapter.removeItem(i);
						playlistAdapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						DebugLog.logException(e);
					}
				}
			});
			playlistView.setDropListener(new DragSortListView.DropListener()
			{
				@Override
				public void drop(int from, int to)
				{
					try
					{
						// Drag and drop moves the row in the adapter and the entry in the service
						// by the same from and to indexes.
						playlistAdapter.moveItem(from, to);
						playbackService.moveQueueItem(from, to);
						playlistAdapter.notifyDataSetChanged();
					}
					catch (RemoteException e)
					{
						DebugLog.logException(e);
					}

				}
			});
			playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> di, View v, int i, long id)
				{
					try
					{
						// Tapping a row jumps the queue there and starts playback if it was not
						// playing.
						MusicUtils.service.setQueuePosition(i);
						if (!MusicUtils.service.isPlaying())
							MusicUtils.service.play();
						playlistAdapter.notifyDataSetChanged();
					}
					catch (RemoteException e)
					{
						DebugLog.logException(e);
					}
				}
			});

		}
		catch (Exception ex)
		{
			DebugLog.logException(ex);
		}
	}

	/**
	 * Methods that check playbackService for null do nothing until the service connects again.
	 */
	public void onServiceDisconnected(ComponentName compName)
	{
		playbackService = null;
	}

	/**
	 * Builds the row popup as label, icon and id rows, using the ids performSongAction switches
	 * on. One favorite row appears: remove (78) when the song is already a favorite, add (77)
	 * otherwise, and neither if that lookup throws. It runs on the thread started by
	 * showPlaylistPopup, so the lookup stays off the main thread.
	 */
	public ColumnTable buildPlaylistRowMenu(int itemPosition)
	{
		ColumnTable table = new ColumnTable();
		table.add(getString(R.string.add_to_playlist), R.drawable.vd_playlist_add, 52);
		try
		{
			if (SongRepository.containsSong(this, 2L, this.playlistAdapter.getItemId(itemPosition), "FAVORITE"))
			{
				table.add(getString(R.string.remove_from_favorites), R.drawable.vd_favorite_border, 78);
			}
			else
			{
				table.add(getString(R.string.add_to_favorites), R.drawable.vd_favorites, 77);
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
		table.add(getString(R.string.view_details), R.drawable.vd_view, 53);
		table.add(getString(R.string.share), R.drawable.vd_share, 54);
		table.add(getString(R.string.edit_tags), R.drawable.vd_edit_tags, 55);
		table.add(getString(R.string.use_as_phone_ringtone), R.drawable.vd_use_as_ringtone, 58);
		table.add(getString(R.string.cut), R.drawable.vd_cut, 62);
		table.add(getString(R.string.delete), R.drawable.vd_delete, 57);
		return table;
	}

	/**
	 * A new popup replaces any earlier one, and the row index is stored before the worker thread
	 * starts because the click listener reads contextMenuPosition later.
	 */
	public void showPlaylistPopup(int position, View view)
	{
		popupWindow = new ListPopupWindow(this);
		contextMenuPosition = position;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				showRowPopupMenu(view);
			}
		});
		thread.start();

	}

	/**
	 * One artwork page per queue index. The page count is set from outside through setPageCount,
	 * and pages are built on demand from the track id at that index.
	 */
	private class ArtworkPagerAdapter extends PagerAdapter
	{
		public ArtworkPagerAdapter(PlayerActivity activity, int pageCount)
		{
			this.pageCount = pageCount;
			host = activity;
		}

		private int pageCount;
		private final PlayerActivity host;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ViewGroup layout = (ViewGroup) LayoutInflater.from(this.host)
					.inflate(R.layout.media_player_artwork, container, false);
			ImageView imageView = layout.findViewById(R.id.albumart);
			long audioId;
			try
			{
				// If the service is missing or the lookup fails, the page shows the unknown-album
				// image.
				audioId = playbackService.getTrackIdAt(position);
			}
			catch (Exception e)
			{
				DebugLog.logException(e);
				imageView.setImageResource(R.drawable.ic_unknown_album);
				container.addView(layout);
				return layout;
			}
			File albumArtFile;

			// The player artwork preference picks album art, the default, or artist art for the
			// track.
			String artworkPref = PreferenceUtils.getStringValue(host, getString(R.string.artwork_player_key), AlbumArtCache.ARTWORK_ALBUM);
			if (artworkPref.equals(AlbumArtCache.ARTWORK_ALBUM))
			{
				long albumId = MediaLookup.getAlbumId(this.host, audioId);
				albumArtFile = AlbumArtCache.getAlbumArtFile(this.host, albumId);
			}
			else
			{
				long artistId = MediaLookup.getArtistId(this.host, audioId);
				albumArtFile = AlbumArtCache.getArtistArtFile(this.host, artistId);
			}
			// A decoded image is cropped to fill the view. A missing or undecodable file falls
			// back to the unknown-album image, stretched to fit.
			if (albumArtFile.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(albumArtFile.getAbsolutePath());
				if (bitmap != null)
				{
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(bitmap);
				}
				else
				{
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageResource(R.drawable.ic_unknown_album);
				}
			}
			else
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.ic_unknown_album);
			}
			container.addView(layout);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View v, Object other)
		{
			// instantiateItem returns the page view itself, so identity is enough to match a page
			// to its key.
			return v == other;
		}

		/**
		 * Changing the count notifies the ViewPager so it refreshes its pages.
		 */
		public void setPageCount(int pageCount)
		{
			this.pageCount = pageCount;
			notifyDataSetChanged();
		}
	}

	private ViewPager artworkPager;
	private ArtworkPagerAdapter artworkAdapter;
	private boolean pageChangeEnabled;
	/**
	 * Set to this in the initializer and used in onCreate to read theme attributes.
	 */
	private final Activity activity;

}
