/*
 * Lets the user crop and rotate an image and writes the result as a PNG. onCreate takes a source
 * file path, or a source URI when the path is empty, plus a destination path, from the intent or
 * saved state. It reads the theme's accent and primary colours, then initViews loads the image
 * into the CropImageView and wires the tab, aspect-ratio, rotate, save and cancel controls. Save
 * crops asynchronously to the destination with any temp suffix removed, then deletes the temp
 * file, broadcasts a reload action and closes. Back, Home and cancel all ask before discarding.
 */
package com.evnelio.app.mp3cscp.artfetcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.io.File;

public class ImageEditor extends BaseAppCompatActivity {

	private final String tag = "ImageEditor";
	
	/**
	 * Each defaults to an empty string when its key is absent, and a non-empty sourcePath takes
	 * priority over sourceUri.
	 */
	private String sourcePath, sourceUri, destinationPath;

	private TextView selectedAspectView, dimensionsView;
	private TextView aspectRatioOffView;

	private CropImageView cropView;

	private int accentColor, primaryColor;
	/**
	 * Reduced ratio of the first crop rect after the image loads, used by the Original button;
	 * both stay 0 until the load listener sets them.
	 */
	private int aspectX, aspectY;
	
	private void initViews(Uri uri) {
	    	// initialize CropImageView
		cropView = findViewById(R.id.cropImageView);
		// Loading is asynchronous. The dimensions label and aspectX/aspectY are filled later by
		// the listener configureCropView installs, not here.
		cropView.setImageUriAsync(uri);
		configureCropView();

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		
		ImageView logo =  findViewById(R.id.toolbar_logo);
		TextView primaryTitle =  findViewById(R.id.toolbar_title);
		
		logo.setImageResource(R.drawable.vd_crop);
		primaryTitle.setText(R.string.crop);
		
		// Routes the system Back through the discard dialog instead of closing at once.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				showDiscardDialog();
			}
		});
			
		setupModeButtons();
		setupAspectRatioButtons();
		setupRotateButtons();

		// save cropped photo
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no crop rect available, save does nothing.
				Rect rect = cropView.getCropRect();
				if (rect == null) {
					return;
				}

				// The listener is set before croppedImageAsync starts so it is in place when the
				// result arrives. A failed crop leaves the screen open with nothing deleted.
				cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
					@Override
					public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {
						if (!result.isSuccessful()) {
							return;
						}
						// delete temp file if exists...
						if (destinationPath.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
							File tmp = new File(destinationPath);
							tmp.delete(); // delete temp file as file is stored with cropped image...
						}
						
						// Tells receivers of this action to reload images now that the file at the
						// saved path has been written.
						ImageEditor.this.sendBroadcast(new Intent("com.evnelio.app.mp3cscp.imageloderreload"));
						ImageEditor.this.finish();
					}
				});

				// strip the temp suffix from the destination path
				String des = destinationPath;
				// For example, a destination of cover.png followed by TEMP_SUFFIX is saved to
				// cover.png, while a path without the suffix is used as is.
				if (destinationPath.endsWith(AlbumArtCache.TEMP_SUFFIX)) {
					des = destinationPath.substring(0, destinationPath.lastIndexOf(AlbumArtCache.TEMP_SUFFIX));
				}
				
				// Requesting the rect's own width and height with RESIZE_EXACT keeps the output at
				// the selected pixel size. PNG is lossless, so the quality value 100 has no
				// effect.
				// The crop rect is in the unturned image; a quarter turn swaps the saved sides.
				boolean turned = cropView.getRotatedDegrees() % 180 != 0;
				cropView.croppedImageAsync(Bitmap.CompressFormat.PNG, 
					100, turned ? rect.height() : rect.width(), turned ? rect.width() : rect.height(),
					CropImageView.RequestSizeOptions.RESIZE_EXACT, 
					Uri.fromFile(new File(des)));
			}
		});
		// cancel crop photo
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDiscardDialog();
			}
		});
	}

	/**
	 * Stores the ratio in lowest terms: 1200x900 has gcd 300, giving 4:3. The gcd is 0 only when
	 * both sides are 0, and then the old values are kept instead of dividing by zero.
	 */
	private void updateAspectRatio(int width, int height) {
		int gcdValue = gcd(width, height);
		if(gcdValue == 0) return;
		aspectX = width/gcdValue;
		aspectY = height/gcdValue;
	}

	/**
	 * Euclid's algorithm: gcd(1200, 900) steps to (900, 300), then (300, 0), and returns 300.
	 * gcd(0, 5) takes one step to (5, 0) and returns 5.
	 */
	private int gcd(int a, int b) {
	    while (b != 0) {
	        int temp = b;
	        b = a % b; // % is remainder
	        a = temp;
	    }
	    return a;
	}
	
	/**
	 * Yes closes the editor without saving. Cancel only dismisses the dialog.
	 */
	private void showDiscardDialog(){
		androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.EPlayer_AlertDialog);
		alertDialogBuilder.setTitle(R.string.discard_changes);
		alertDialogBuilder.setIcon(R.drawable.vd_alert);
		alertDialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						ImageEditor.this.finish();
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);
		alertDialogBuilder.show();
	}
	
	private void setupAspectRatioButtons() {
		aspectRatioOffView = findViewById(R.id.aspectRatioOff);
		final TextView aspect1View = findViewById(R.id.aspectRatio1_1);
		final TextView aspect2View = findViewById(R.id.aspectRatio3_4);
		final TextView aspect3View = findViewById(R.id.aspectRatioOriginal);
		final TextView aspect4View = findViewById(R.id.aspectRatio3_2);
		final TextView aspect5View = findViewById(R.id.aspectRatio16_9);
		
		// Off starts selected, matching fixAspectRatio = false in configureCropView.
		// selectAspectRatio relies on selectedAspectView being set here, before any click.
		selectedAspectView = aspectRatioOffView;
		aspectRatioOffView.setTextColor(accentColor);

		// set on click to select crop aspect ratio...
		aspectRatioOffView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAspectRatio(0, 0, aspectRatioOffView);
			}
		});
		aspect1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAspectRatio(1, 1, aspect1View);
			}
		});
		aspect2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAspectRatio(3, 4, aspect2View);
			}
		});
		aspect3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// aspectX and aspectY are read at click time. Until the load listener in
				// configureCropView sets them they are 0, so this acts like Off.
				selectAspectRatio(aspectX, aspectY, aspect3View);
			}
		});
		aspect4View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAspectRatio(3, 2, aspect4View);
			}
		});
		aspect5View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAspectRatio(16, 9, aspect5View);
			}
		});
	}

	/**
	 * Each rotation refreshes the dimensions label from the current crop rect.
	 */
	private void setupRotateButtons() {
		// buttons to be used for rotating the image
		View resetTextView = findViewById(R.id.rotateReset);
		View rotate90Right = findViewById(R.id.rotate90);
		View rotate90AntiClock = findViewById(R.id.Rotate90AntiClock);

		// set OnClick to reset rotation of image...
		resetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setRotatedDegrees(0) returns straight to the unrotated image instead of applying
				// an opposite turn.
				cropView.setRotatedDegrees(0);
				updateDimensionsText();
			}
		});

		// set OnClick to rotate image by 90 degree CW this is rotating the
		// image...
		rotate90Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.rotateImage(90);
				updateDimensionsText();
			}
		});

		// set OnClick to rotate image by 90 degree anti clock wise...
		rotate90AntiClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.rotateImage(-90);
				updateDimensionsText();
			}
		});
	}

	/**
	 * The two tabs cross-fade between the rotate and crop control containers and swap which label
	 * uses the accent colour.
	 */
	private void setupModeButtons() {
		final TextView rotateBtn =  findViewById(R.id.rotateBtn);
		final TextView cropBtn =  findViewById(R.id.cropBtn);
		final View rotateView =  findViewById(R.id.rotateContainer);
		final View crop =  findViewById(R.id.cropViewContainer);
		
		// Posted to the button's message queue, so the tint is applied after the current setup
		// code has run.
		cropBtn.post(new Runnable(){
			@Override
			public void run() { 
				//the crop tab is selected by default
				//so we set icon tint and text color for this view
				tintTabIcons(cropBtn, accentColor);
			}
		});

		// set OnClick to rotate image tab selected...
		rotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayerUtils.crossFadeViews(ImageEditor.this, rotateView, crop);
				
				tintTabIcons(rotateBtn, accentColor);
				tintTabIcons(cropBtn, primaryColor);
			}
		});

		// set OnClick to crop image tab selected...
		cropBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayerUtils.crossFadeViews(ImageEditor.this, crop, rotateView);
				
				tintTabIcons(cropBtn, accentColor);
				tintTabIcons(rotateBtn, primaryColor);
			}
		});
	}
	
	/**
	 * Restores the full crop rect and switches to free cropping. If Off is already selected,
	 * selectAspectRatio changes nothing and cropping stays free.
	 */
	private void resetCrop() {
	   	cropView.resetCropRect();
	   	
	   	selectAspectRatio(0,0,aspectRatioOffView);
    	}
	
	/**
	 * getCompoundDrawables returns left, top, right and bottom, so the two tinted slots are the
	 * left and top drawables. Right and bottom are passed back unchanged.
	 */
	private void tintTabIcons(TextView tv, int color){
		tv.setTextColor(color);
		Drawable[] drawables = tv.getCompoundDrawables();
		Drawable top = drawables[0];
		if (top != null){
			DrawableCompat.setTint(top, color);
		}
		Drawable bottom = drawables[1];
		if (bottom != null){
			DrawableCompat.setTint(bottom, color);
		}
		tv.setCompoundDrawablesWithIntrinsicBounds(top, bottom, drawables[2], drawables[3]);
	}

	/**
	 * Clicking the option already selected is ignored. An x of 0 means free cropping; any other
	 * pair fixes the ratio, e.g. (16, 9) keeps the rect at 16:9. The label is refreshed because
	 * the rect changes with the ratio.
	 */
	private void selectAspectRatio(int x, int y, TextView v) {
		if (selectedAspectView != v) {
			v.setTextColor(accentColor);
			selectedAspectView.setTextColor(primaryColor);
			selectedAspectView = v;

			if (x == 0){
				// disable fixed aspect ration for custom aspect ratio
				cropView.setFixedAspectRatio(false);
			}
			else {
				cropView.setFixedAspectRatio(true);
				// set user selected aspect ration
				cropView.setAspectRatio(x, y);
			}
			
			updateDimensionsText();
		}
	}

	/**
	 * Must run after onCreate reads the colours, since the border colours are copied from
	 * accentColor here.
	 */
	private void configureCropView() {
		// Set initialize values on CropImageView
		CropImageOptions options = new CropImageOptions();
		options.scaleType = CropImageView.ScaleType.FIT_CENTER;
		options.borderCornerColor = accentColor;
		
		options.borderLineThickness = 5f;
		options.borderLineColor = accentColor;
		options.fixAspectRatio = false;
		
		cropView.setImageCropOptions(options);
		dimensionsView = findViewById(R.id.dimensions);

		// Set image information on labels
		cropView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
			@Override
			public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
				updateDimensionsText();
				
				Rect rect = cropView.getCropRect();
				if (rect != null) {
					updateAspectRatio(rect.width(), rect.height());
				}
			}
		});
		
		// Keeps the dimensions label current while the user drags the overlay.
		cropView.setOnSetCropOverlayMovedListener(
				new CropImageView.OnSetCropOverlayMovedListener() {
					@Override
					public void onCropOverlayMoved(Rect rect) {
						if (rect != null){
							String wxh = rect.width() + "x" + rect.height();
							dimensionsView.setText(wxh);
						}
					}
				});
	}
	
	private void updateDimensionsText() {
		Rect rect = cropView.getCropRect();
		if(rect != null) {
			String wxh = rect.width() + "x" + rect.height();
			dimensionsView.setText(wxh);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_edit);

		// A fresh start needs intent extras and closes without them. A recreated activity reads
		// the same keys from saved state.
		if(savedInstanceState == null) {
			Intent intent = this.getIntent();
			if (intent == null) {
				this.finish();
				return;
			}

			Bundle b = intent.getExtras();
			if (b == null) {
				this.finish();
				return;
			}

			sourcePath = b.getString("sourcePath", "");
			sourceUri = b.getString("sourceURI", "");
			destinationPath = b.getString("destinationPath", "");
		} else {
			sourcePath = savedInstanceState.getString("sourcePath", "");
			sourceUri = savedInstanceState.getString("sourceURI", "");
			destinationPath = savedInstanceState.getString("destinationPath", "");
		}

		Uri uri;

		if(!sourcePath.isEmpty()) {
			File file = new File(sourcePath);
			uri = Uri.fromFile(file);
		} else {
			uri = Uri.parse(sourceUri);
		}

		// Colours are read before initViews because configureCropView and the tab and aspect
		// buttons use them. A missing theme attribute falls back to the app's colour resource.
		TypedValue typedValue = new TypedValue();
		TypedArray a = this.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent, R.attr.colorPrimary });
		accentColor = a.getColor(0, getResources().getColor(R.color.colorAccent, this.getTheme()));
		primaryColor = a.getColor(1, getResources().getColor(R.color.colorPrimary, this.getTheme()));
		a.recycle();

		initViews(uri);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 100, id 1. onOptionsItemSelected matches the reset item by that id.
		menu.add(100, 1, 1, getString(R.string.reset))
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home asks before discarding, like Back. Id 1 is the reset item added in
		// onCreateOptionsMenu, and every item is reported as handled.
		int itemID = item.getItemId();
		if (itemID == android.R.id.home) {
			ImageEditor.this.showDiscardDialog();
		} else if (itemID == 1) {
			resetCrop();
		}
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only the three paths, under the same keys onCreate reads back.
		outState.putString("sourcePath", sourcePath);
		outState.putString("sourceURI", sourceUri);
		outState.putString("destinationPath", destinationPath);
		super.onSaveInstanceState(outState);
	}
}
