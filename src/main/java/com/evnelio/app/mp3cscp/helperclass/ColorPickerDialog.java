/*
 * Builds an AlertDialog whose view is a vertical layout holding a preview swatch and three 0–255
 * sliders for red, green and blue. Moving any slider repaints the swatch from getColor, OK passes
 * getColor to the listener, and Cancel calls onCancel. Construct the dialog, then call show.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A small colour picker: a preview swatch above red, green and blue sliders, with OK and Cancel.
 */
public class ColorPickerDialog {

    public interface OnColorPickedListener {

        void onOk(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    private final AlertDialog dialog;
    private final SeekBar[] channels = new SeekBar[3];
    private final View preview;

    public ColorPickerDialog(Context context, int initialColor, final OnColorPickedListener listener) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // pad is 16 dp in pixels. The swatch is three pads tall, e.g. 48 px at density 1.0 or 144
        // px at density 3.0.
        final int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        // OR with Color.BLACK sets the alpha byte to 0xFF, so a translucent initial colour
        // previews as opaque, matching getColor.
        preview.setBackgroundColor(initialColor | Color.BLACK);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        // Only the colour channels are taken from initialColor; its alpha is dropped.
        final int[] values = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs on every progress change, whether or not fromUser is set.
                    preview.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(channels[i]);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The colour is read from the sliders when OK is pressed.
                        listener.onOk(ColorPickerDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    /**
     * The picked colour, always opaque.
     */
    public int getColor() {
        // setMax keeps each progress in 0–255, so every channel is valid; e.g. 255, 128, 0 gives
        // 0xFFFF8000.
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    public void show() {
        dialog.show();
    }
}
