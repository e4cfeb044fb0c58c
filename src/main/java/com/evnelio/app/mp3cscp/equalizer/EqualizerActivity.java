/*
 * Shows a screen that edits the equalizer, bass boost, virtualizer, reverb and music volume of a
 * bound playback service, and manages named band presets. initViews inflates the layout, loads
 * presets through PresetStore, wires the controls and binds the service. onServiceConnected then
 * fills the preset list and restores the stored preset into the five band bars without reapplying
 * it. Controls push changes through the playerService binder, and failures there are caught and
 * logged. Preferences hold the shared state: the current preset and reverb positions, the bass and
 * virtualizer strengths and the on/off flag.
 */
package com.evnelio.app.mp3cscp.equalizer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;
import com.evnelio.app.mp3cscp.helperclass.ThemeUtils;
import com.evnelio.app.mp3cscp.myview.RoundedKnob;
import com.evnelio.app.mp3cscp.myview.VerticalSeekBar;

import java.util.ArrayList;

import app.adapter.AlertListAdapter;
import media.playback.MediaPlaybackService;
import table.ColumnTable;

/**
 * Acts as its own ServiceConnection, so the binder arrives in onServiceConnected. Until then
 * playerService is null, and handlers that use it either check for null or let the call fail into
 * a catch that logs it.
 */
public class EqualizerActivity extends BaseAppCompatActivity implements ServiceConnection {

    /**
     * Request codes passed to showSaveDialog to choose between saving a new preset and renaming
     * the current one; they are compared only inside that method.
     */
    private static final int SAVE_REQUEST = 101;
    private static final int RENAME_REQUEST = 102;

    private ImageButton saveButton;
    private ImageButton renameButton;
    private ImageButton deleteButton;
    private SeekBar bassBar;
    private SeekBar virtualizerBar;
    private SwitchCompat enableSwitch;
    private RoundedKnob volumeKnob;
    private AudioManager audioManager;
    private TextView presetNameView;
    private TextView reverbNameView;
    private VerticalSeekBar[] bandBars;
    /**
     * Token returned by MusicUtils.bindService, kept so onPause and onConfigurationChanged can
     * unbind it.
     */
    private MusicUtils.ServiceBinding serviceBinding;
    private MediaPlaybackService playerService;
    private PresetStore presetManager;
    private int maxVolume;
    /**
     * Presets as last read in reloadPresets; its positions match presetNameList and presetItems.
     */
    ArrayList presetList;
    /**
     * Stays -1 until selectPreset runs.
     */
    private int selectedPreset = -1;
    private String manualLabel = "";
    /**
     * Theme colours for the switch text and band labels: accent when on or when a band is nonzero,
     * primary when off or zero.
     */
    private int offColor;
    private int onColor;

    /**
     * Preset names in store order. selectPreset reads the label from here by position, so this
     * list must be rebuilt by reloadPresets whenever the store changes.
     */
    private ArrayList presetNameList = new ArrayList();
    private ColumnTable presetItems;
    private ColumnTable reverbItems;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode;
        // Every key-down goes to handleVolumeKey, which consumes the two volume keys and passes
        // other keys to the superclass. Key-up events, including those of the volume keys, go
        // straight to the superclass.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            keyCode = keyEvent.getKeyCode();
            return handleVolumeKey(keyEvent, keyCode);
        }


        return super.dispatchKeyEvent(keyEvent);
    }

    private boolean handleVolumeKey(KeyEvent keyEvent, int keyCode) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                handled = true;

                //raise volume
                volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                handled = true;

                //lower volume
                volumeDown();
                break;

            default:
                // Non-volume keys keep their default dispatch.
                handled = super.dispatchKeyEvent(keyEvent);
                break;
        }
        return handled;
    }

    /**
     * Stores the chosen list position first, so the choice persists even if the service call
     * fails. It then maps the position to the number the service takes: 0→0, 1→5, 2→3, 3→4, 4→2,
     * 5→1, 6→6. Positions outside 0–6 are stored but not sent. Each call has its own try, so a
     * null or failing service is only logged.
     */
    private void applyReverb(int position) {

        PreferenceUtils.putInt(this, getString(R.string.eq_cur_preset_reverb_pos), position);
        switch (position) {
            case 0:
                try {
                    playerService.setReverbPreset(0);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;
            case 1:
                try {
                    playerService.setReverbPreset(5);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;
            case 2:
                try {
                    playerService.setReverbPreset(3);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;

            case 3:
                try {
                    playerService.setReverbPreset(4);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;
            case 4:
                try {
                    playerService.setReverbPreset(2);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;

            case 5:
                try {
                    playerService.setReverbPreset(1);
                } catch (Exception e) {

                    DebugLog.logException(e);
                }
                break;

            case 6:
                try {
                    playerService.setReverbPreset(6);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;
        }
    }

    /**
     * One dialog serves both lists. With reverb true it lists reverbItems and applies the picked
     * reverb; otherwise it lists presetItems and selects and applies the picked preset. The click
     * position is the index in the chosen table.
     */
    private void showPresetDialog(final boolean reverb) {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EqualizerActivity.this, R.style.EPlayer_AlertDialog);
        alertDialog.setTitle(getString(reverb ? R.string.reverb : R.string.presets));

        AlertListAdapter alertListAdapter = new AlertListAdapter(this, reverb ? reverbItems : presetItems, 2);
        alertListAdapter.setLayoutRes(R.layout.custom_alert_item_without_icon);
        alertDialog.setAdapter(alertListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (reverb) {
                    applyReverb(which);
                    reverbNameView.setText(reverbItems.getName(which));
                } else {
                    selectPreset(which, true);
                }
            }
        });

        alertDialog.create().show();

    }

    /**
     * Rebuilds presetNameList and presetItems from the store's current list so their positions
     * match it. It then shows the name of the preset at the stored position and enables rename and
     * delete from that preset's flags. Any exception is logged and stops the rest of the update.
     */
    private void reloadPresets() {
        try {
            // Cleared before refilling, so repeated calls don't duplicate names.
            presetNameList.clear();
            presetItems = new ColumnTable();
            presetList = presetManager.getPresets();
            for (int i = 0; i < presetList.size(); i++) {
                EqualizerPreset eqo = (EqualizerPreset) presetList.get(i);
                presetNameList.add(eqo.getName());
            }

            for (String dataString : (ArrayList<String>) presetNameList)
                presetItems.add(dataString, -1, 0);

            int presetNumber = PreferenceUtils.getInt(this, getString(R.string.eq_cur_preset_pos), 0);
            EqualizerPreset eqo = presetManager.getPreset(presetNumber);
            presetNameView.setText(eqo.getName());
            this.renameButton.setEnabled(eqo.isEditable());

            this.deleteButton.setEnabled(eqo.isRemovable());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Makes position id the current preset: stores it, shows its name and sets the buttons from
     * its flags. Position 0 is the slot that band edits on locked presets write into, and it is
     * never renameable here. When showEffects is true the service is told to use the preset; the
     * bars are set either way.
     */
    private void selectPreset(int id, boolean showEffects) {
        this.selectedPreset = id;
        PreferenceUtils.putInt(this, getString(R.string.eq_cur_preset_pos), selectedPreset);
        EqualizerPreset eqo = presetManager.getPreset(id);

        // Read from presetNameList rather than the preset object, so the list must already match
        // the store; this line sits outside the try below.
        presetNameView.setText(((String) presetNameList.get(id)));
        if (selectedPreset == 0) {
            renameButton.setEnabled(false);
        } else {
            renameButton.setEnabled(eqo.isEditable());
        }
        deleteButton.setEnabled(eqo.isRemovable());

        saveButton.setEnabled(eqo.isEditable());
        try {
            if(showEffects)
            playerService.useEqualizerPreset(id);
            // Setting each bar fires its onProgressChanged, which refreshes the dB label, but not
            // onStopTrackingTouch, so no per-band levels are sent to the service here. Example: a
            // stored level of -300 puts the bar at 1200 and the label at -3 dB. If fewer than five
            // levels come back, the exception is logged and the remaining bars keep their
            // positions.
            short[] values = eqo.getBandLevels();
            // band bars are offset by 1500 so that the middle of the bar is level 0
            for (short i = 0; i < 5; i = (short) (i + 1))
                bandBars[i].setProgress(1500 + values[i]);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Lowers the music stream by one step, clamped at 0, with the system volume panel shown, then
     * moves the knob to match. At volume 0 it sets 0 again.
     */
    private void volumeDown() {
        int vol;
        if ((vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) > 0)
            vol--;
        if (vol < 0) vol = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                vol, AudioManager.FLAG_SHOW_UI);
        volumeKnob.setProgress(vol);
    }

    /**
     * Mirrors volumeDown, clamped at maxVolume; at the top it sets maxVolume again.
     */
    private void volumeUp() {

        int vol;
        if ((vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) < maxVolume)
            vol++;
        if (vol >= maxVolume) vol = maxVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                vol, AudioManager.FLAG_SHOW_UI);
        volumeKnob.setProgress(vol);
    }

    /**
     * Builds the whole screen and must run before the service connects, since onServiceConnected
     * writes to these views and uses presetManager. Each call creates a fresh PresetStore loaded
     * from storage. It ends by binding the service, so each call starts a new binding;
     * onConfigurationChanged unbinds before calling it.
     */
    public void initViews() {
        this.setContentView(R.layout.equalizer_layout);

        // Makes the music stream the one the system volume controls target while this screen is
        // shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.manualLabel = this.getString(R.string.manual);
        presetManager = new PresetStore(this);
        // Loaded here so the later getPreset calls in listeners and in reloadPresets see the
        // stored presets.
        presetManager.loadPresets();
        saveButton = this.findViewById(R.id.save);
        renameButton = this.findViewById(R.id.rename);
        deleteButton = this.findViewById(R.id.delete);
        offColor = ThemeUtils.getPrimaryColor(this);
        onColor = ThemeUtils.getAccentColor(this);

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog(SAVE_REQUEST);
            }
        });

        renameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog(RENAME_REQUEST);
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the preset at the stored position, persists the change, and asks the
                // service to reload its list. It then rebuilds the local lists and selects and
                // applies the preset one position earlier. Example: deleting position 3 leaves
                // position 2 selected and applied. The button is enabled only while the current
                // preset is removable.
                int presetNumber = PreferenceUtils.getInt(getApplicationContext(), getString(R.string.eq_cur_preset_pos), 0);


                if (presetManager != null) {
                    presetManager.removePreset(presetNumber);
                    presetManager.savePresets();
                }
                try {
                    playerService.reloadEqualizerPresets();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }


                reloadPresets();
                selectPreset(presetNumber - 1, true);
            }
        });

        enableSwitch = this.findViewById(R.id.sw_onoffeq);

        // Set before the listener is attached, so restoring the stored state neither rewrites the
        // preference nor calls the service.
        this.enableSwitch.setChecked(PreferenceUtils.getBoolean(getApplicationContext(), getString(R.string.eq_is_enable_key), false));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {

                    // Written before the service call, so the choice persists even when the
                    // service is not connected and the call fails.
                    PreferenceUtils.putBoolean(getApplicationContext(), getString(R.string.eq_is_enable_key), isChecked);

                    if (isChecked) {
                        enableSwitch.setText(getText(R.string.on));
                        enableSwitch.setTextColor(onColor);

                        // When enabling, the text changes before the service call; when disabling,
                        // it changes after, so a failed disable leaves the text unchanged.
                        playerService.enableEffects();
                    } else {
                        playerService.disableEffects();
                        enableSwitch.setText(getText(R.string.off));
                        enableSwitch.setTextColor(offColor);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }


        });

        volumeKnob = this.findViewById(R.id.volumebar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Used as both the knob's maximum and the clamp in volumeUp.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        volumeKnob.setMax(maxVolume);

        volumeKnob.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeKnob.setOnProgressChangedListener(new RoundedKnob.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int progress) {
                // Knob moves set the volume with no flags, so no system panel appears, unlike with
                // the hardware keys.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        bassBar = this.findViewById(R.id.bassbar);
        // The 0–1000 progress is passed unchanged to the service as the bass strength.
        bassBar.setMax(1000);

        int bass = PreferenceUtils.getInt(this, getString(R.string.bass_strength_key), 0);
        bassBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyBass(progress);
            }
        });
        // The listener is attached before the stored strength is restored, so this setProgress
        // goes through applyBass. Before the service connects, applyBass skips the call because
        // playerService is null.
        bassBar.setProgress(bass);
        virtualizerBar = this.findViewById(R.id.virtualizer);
        virtualizerBar.setMax(1000);

        int virtualizer = PreferenceUtils.getInt(this, getString(R.string.virtualizer_strength_key), 0);
        // Same pattern as the bass bar, with the null check inline; progress 0–1000 is sent as the
        // virtualizer strength.
        virtualizerBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                try {
                    if (playerService != null)
                        playerService.setVirtualizerStrength(progress);
                } catch (Exception e) {

                    DebugLog.logException(e);
                }
            }
        });
        virtualizerBar.setProgress(virtualizer);
        presetNameView = this.findViewById(R.id.eq_tv_presets);
        reverbNameView = this.findViewById(R.id.eq_tv_reverb);

        ImageButton presetsButton = this.findViewById(R.id.eq_presets);
        // Bar order defines the band index: position i here is the band number sent to the service
        // and the slot in the preset's level array.
        int[] sliderIds = {
                R.id.vsb_60hz,
                R.id.vsb_230hz,
                R.id.vsb_910hz,
                R.id.vsb_3600hz,
                R.id.vsb_1400hz
        };
        int[] bandLabelIds = {
                R.id.vtv_60hz,
                R.id.vtv_230hz,
                R.id.vtv_910hz,
                R.id.vtv_3600hz,
                R.id.vtv_1400hz
        };
        bandBars = new VerticalSeekBar[5];
        final TextView[] bandLabels = new TextView[5];

        for (int i = 0; i < 5; i++) {
            this.bandBars[i] = this.findViewById(sliderIds[i]);
            bandLabels[i] = this.findViewById(bandLabelIds[i]);
            // j captures the band index for the inner listeners, because the changing loop
            // variable cannot be used from them.
            final int j = i;
            this.bandBars[i].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The level is sent only when a drag ends, not on every progress change.
                    int value = seekBar.getProgress() - 1500;

                    try {
                        if (playerService != null)
                            playerService.setEqualizerBandLevel((short) (j), (short) (value));
                    } catch (Exception e) {

                        DebugLog.logException(e);
                    }


                    // After sending, the edit is stored only when the current preset is locked,
                    // meaning not editable or not removable. In that case the screen switches to
                    // preset 0 and writes only band j into it, so preset 0's other four levels
                    // keep their earlier values. For editable, removable presets the change
                    // reaches only the service, until it is written through Overwrite in the save
                    // dialog.
                    int presetNumber = PreferenceUtils.getInt(EqualizerActivity.this, getString(R.string.eq_cur_preset_pos), 0);

                    EqualizerPreset eqo = presetManager.getPreset(presetNumber);

                    if ((!eqo.isEditable()) || (!(eqo.isRemovable()))) {
                        PreferenceUtils.putInt(EqualizerActivity.this, getString(R.string.eq_cur_preset_pos), 0);
                        presetNameView.setText(getString(R.string.manual));

                        eqo = presetManager.getPreset(0);
                        eqo.setBandLevel(j, (short) (value));
                        presetManager.setPreset(0, eqo);
                        presetManager.savePresets();
                        // Matches selectPreset's rule that position 0 is never renameable.
                        renameButton.setEnabled(false);
                        deleteButton.setEnabled(eqo.isRemovable());
                        saveButton.setEnabled(eqo.isEditable());

                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch) {

                    // Converts progress to a level. Example: 2100 becomes 600 and shows "6 dB".
                    // Integer division truncates toward zero, so -50 shows "0 dB" and takes the
                    // off colour.
                    value -= 1500;
                    try {
                        bandLabels[j].setText(String.valueOf(value / 100 + " dB"));
                        if ((value / 100) == 0) {
                            bandLabels[j].setTextColor(offColor);

                        } else
                            bandLabels[j].setTextColor(onColor);


                    } catch (Exception e) {
                        DebugLog.logException(e);

                    }
                }
            });
            this.bandBars[i].setMin(0);
            // 0–3000 with the 1500 offset gives levels from -1500 to +1500, shown as -15 to 15 dB.
            this.bandBars[i].setMax(3000);
        }

        ImageButton rvb_bt = this.findViewById(R.id.eq_presets_reverb);
        // The order of these entries defines the positions that applyReverb's switch maps.
        // Reordering them without changing that switch sends a different number for the same name.
        reverbItems = new ColumnTable();
        reverbItems.add(getString(R.string.none), -1, 2);
        reverbItems.add(getString(R.string.large_hall), -1, 7);
        reverbItems.add(getString(R.string.large_room), -1, 13);
        reverbItems.add(getString(R.string.medium_hall), -1, 15);
        reverbItems.add(getString(R.string.medium_room), -1, 16);
        reverbItems.add(getString(R.string.small_room), -1, 17);
        reverbItems.add(getString(R.string.plate), -1, 90);


        rvb_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPresetDialog(true);
            }
        });

        presetsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPresetDialog(false);
            }
        });

        // Bound last, once the views and store are ready for onServiceConnected.
        this.serviceBinding = MusicUtils.bindService(this, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the system delivers a configuration change here instead of recreating the activity,
        // the current binding is dropped and the layout is rebuilt, which binds again. Bass and
        // virtualizer come back from preferences, and the bands come back from the stored preset
        // once the service reconnects.
        super.onConfigurationChanged(newConfig);
        try {

            MusicUtils.unbindService(serviceBinding);

        } catch (Exception e) {
            DebugLog.logException(e);
        }
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onPause() {
        // Unbinds and saves the bass and virtualizer bar positions, which initViews reads back.
        super.onPause();

        try {
            MusicUtils.unbindService(this.serviceBinding);

            PreferenceUtils.putInt(EqualizerActivity.this, getString(R.string.bass_strength_key), bassBar.getProgress());

            PreferenceUtils.putInt(EqualizerActivity.this, getString(R.string.virtualizer_strength_key), virtualizerBar.getProgress());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        // Restores the raw bar progress saved by onSaveInstanceState, already offset by 1500, and
        // enables saving. The keys come from EqualizerController.BAND_KEYS, and bandBars must have
        // a slot for each of them.
        super.onRestoreInstanceState(savedState);

        this.saveButton.setEnabled(true);
        for (int i = 0; i < EqualizerController.BAND_KEYS.length; i++) {
            int value = savedState.getInt(EqualizerController.BAND_KEYS[i], 0);
            this.bandBars[i].setProgress(value);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves raw progress values rather than levels, so restoring needs no conversion.
        super.onSaveInstanceState(outState);
        for (int i = 0; i < EqualizerController.BAND_KEYS.length; i++) {
            int value = (this.bandBars[i].getProgress());
            outState.putInt(EqualizerController.BAND_KEYS[i], value);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Turns the binder into the AIDL interface; later calls on playerService are remote calls
        // that can throw, so each one sits in a try.
        this.playerService = MediaPlaybackService.Stub.asInterface(binder);


        try {
            // The editor refuses to open while the audio effects are unavailable. It finishes
            // before loading presets, so nothing after this runs.
            if (this.playerService.isEffectsUnavailable()) {
                Toast.makeText(this, getString(R.string.unable_to_start_eq), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            reloadPresets();
            int presetNumber = PreferenceUtils.getInt(this, getString(R.string.eq_cur_preset_pos), 0);
            // showEffects is false, so connecting only restores the bars and labels and does not
            // call useEqualizerPreset.
            selectPreset(presetNumber, false);

            // The stored reverb position picks the label; the default 0 is the first entry.
            int reverbNumber = PreferenceUtils.getInt(this, getString(R.string.eq_cur_preset_reverb_pos), 0);
            this.reverbNameView.setText(reverbItems.getName(reverbNumber));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Sends the bass strength to the service for every bass bar change, skipping the call while
     * not connected; a failing call is only logged.
     */
    protected void applyBass(int bass) {
        try {
            if (this.playerService != null)
                this.playerService.setBassBoostStrength(bass);
        } catch (Exception e) {

            DebugLog.logException(e);
        }

    }

    /**
     * Builds one dialog for both saving and renaming, reusing the playlist-creation layout for a
     * prompt and a name field filled with the current preset name. Saving adds a new preset from
     * the bar positions. For a removable current preset, an extra Overwrite button writes the bars
     * into it instead. Renaming replaces the preset at the stored position.
     */
    protected void showSaveDialog(final int operation) {
        View view = View.inflate(this, R.layout.alertdialog_create_playlist, null);
        TextView promptView = view.findViewById(R.id.prompt);

        final EditText presetNameInput = view.findViewById(R.id.playlist);

        promptView.setText(getString(R.string.save_preset));

        final AlertDialog alertdialog = new AlertDialog.Builder(this, R.style.EPlayer_AlertDialog).create();

        int presetNumber = PreferenceUtils.getInt(this, getString(R.string.eq_cur_preset_pos), 0);

        EqualizerPreset eqo = presetManager.getPreset(presetNumber);
        if (operation == SAVE_REQUEST) {
            alertdialog.setTitle(getString(R.string.save_preset_title));
        } else {
            alertdialog.setTitle(getString(R.string.rename_preset_title));
        }
        presetNameInput.setText(presetNameView.getText());
        // Puts the cursor after the prefilled name.
        presetNameInput.setSelection(presetNameView.getText().length());

        alertdialog.setIcon(operation == SAVE_REQUEST ? R.drawable.vd_save : R.drawable.vd_rename);

        alertdialog.setView(view);

        // Overwrite is offered only for saving, and only when the current preset is removable.
        if ((operation == SAVE_REQUEST) && (eqo.isRemovable())) {
            alertdialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.overwrite), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    short[] data = new short[5];
                    int presetNumber = PreferenceUtils.getInt(EqualizerActivity.this, getString(R.string.eq_cur_preset_pos), 0);
                    EqualizerPreset eqo = presetManager.getPreset(presetNumber);

                    for (int i = 0; i < 5; i++) {

                        // Each bar's progress minus 1500 gives the level. Example: a bar at 1200
                        // stores -300.
                        data[i] = (short) ((bandBars[i].getProgress()) - 1500);

                    }
                    eqo.setBandLevels(data);
                    presetManager.setPreset(presetNumber, eqo);
                    presetManager.savePresets();
                    // Re-read from storage right after the write.
                    presetManager.loadPresets();

                    try {
                        playerService.reloadEqualizerPresets();
                    } catch (Exception e) {
                        DebugLog.logException(e);

                    }

                }
            });
        }

        alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, (operation == SAVE_REQUEST) ? getString(R.string.save) : getString(R.string.rename), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                short[] data = new short[5];
                for (int i = 0; i < 5; i++) {
                    data[i] = (short) ((bandBars[i].getProgress()) - 1500);

                }
                // Trimmed before use. The watcher below disables the button only after an edit
                // leaves the field blank.
                String name = presetNameInput.getText().toString().trim();

                if (operation == SAVE_REQUEST) {

                    // Added as editable and removable, so later band edits on it are not
                    // redirected to preset 0 and Overwrite is offered for it.
                    presetManager.addPreset(name, data, true, true);
                    presetManager.savePresets();

                    // Appended here so the selectPreset call below finds the new name at the last
                    // position, before reloadPresets rebuilds the list from the store.
                    presetNameList.add(name);
                    // The service reloads the presets first, so it can apply the new one.
                    try {
                        playerService.reloadEqualizerPresets();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    selectPreset(presetNameList.size() - 1, true);
                } else {

                    // Rename finds the preset by the stored position. The new preset object also
                    // takes the current bar levels, so renaming stores the bars too; it keeps the
                    // preset's flags.
                    String presetName = presetNameView.getText().toString();
                    int presetNumber = PreferenceUtils.getInt(EqualizerActivity.this, getString(R.string.eq_cur_preset_pos), 0);

                    String NewName = presetNameInput.getText().toString().trim();

                    EqualizerPreset eqo = new EqualizerPreset((short) presetNumber, NewName);

                    eqo.setBandLevels(data);
                    eqo.setEditable(presetManager.getPreset(presetNumber).isEditable());
                    eqo.setRemovable(presetManager.getPreset(presetNumber).isRemovable());
                    if (presetManager != null) {
                        presetManager.setPreset((short) presetNumber, eqo);
                        presetManager.savePresets();
                    }
                }
                // Shows the new name at once. reloadPresets then rebuilds the lists so the preset
                // dialog lists it, and sets the label again from the stored position.
                presetNameView.setText(presetNameInput.getText().toString().trim());

                reloadPresets();


                alertdialog.cancel();
            }


        });


        // Only edits trigger this watcher, and edits happen after show, so getButton finds the
        // button. The dialog opens with the Save or Rename button enabled whatever the prefilled
        // text is.
        presetNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                try {
                    if (presetNameInput.getText().toString().trim().isEmpty()) {
                        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else
                        alertdialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Cancel closes the dialog without touching the store or the service.
        alertdialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertdialog.dismiss();
            }
        });
        /*Show DialogView*/
        alertdialog.show();

    }

}
