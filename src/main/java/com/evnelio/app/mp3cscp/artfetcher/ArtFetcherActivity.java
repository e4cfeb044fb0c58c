/*
 * Hosts an artwork search screen. It reads a query, title, search method and save path from the
 * launching intent or from saved state, fills the toolbar and search box, and hands those values
 * to an ArtworkFragment placed in the content frame. On a fresh start it creates the fragment;
 * after recreation it re-attaches the one the fragment manager restored. Each new search pushes
 * the values into that fragment and calls fetchImages while the loading view shows. A broadcast
 * with the app's exit action closes the screen.
 */
package com.evnelio.app.mp3cscp.artfetcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import artwork.ArtworkFragment;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

public class ArtFetcherActivity extends BaseAppCompatActivity {

	private EditText searchField;
	private String query, title, artworkSavePath, searchMethod;
	
	private FrameLayout contentFrame;
	private ArtworkFragment artworkFragment;
	private ProgressBar progressBar;
	
	/**
	 * Reuses the fragment already in place rather than replacing it, so createArtworkFragment or
	 * the restore loop in onCreate must have set artworkFragment first. The setters run before
	 * fetchImages so the fetch uses the new query.
	 */
	private void startSearch(){
		// Show the loading view
		progressBar.setVisibility(View.VISIBLE);
		contentFrame.setVisibility(View.GONE);
		
		artworkFragment.setArtworkSavePath(artworkSavePath);
		artworkFragment.setSearchMethod(searchMethod);
		artworkFragment.setQuery(query);
		
		artworkFragment.fetchImages();
	}
	
	/**
	 * Used only on a fresh start. The fragment gets its values before it is added, and nothing
	 * here hides the progress bar again.
	 */
	private void createArtworkFragment(){
		// Show the loading view
		progressBar.setVisibility(View.VISIBLE);
		contentFrame.setVisibility(View.GONE);
		
		artworkFragment = new ArtworkFragment();
		artworkFragment.setArtworkSavePath(artworkSavePath);
		artworkFragment.setSearchMethod(searchMethod);
		artworkFragment.setQuery(query);
		
		showFragment(artworkFragment, null);
	}
	
	/**
	 * Replaces whatever is in R.id.content. With a null tag the change is not put on the back
	 * stack, so Back does not return to the previous fragment.
	 */
	public void showFragment(Fragment fragment, String addToBackStackTag){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		transaction.replace(R.id.content, fragment);
		if (addToBackStackTag != null)
			transaction.addToBackStack(addToBackStackTag);
		// fade transition
		transaction.setTransition(4099);
		transaction.commit();
	}

	// Cross-fades between the content frame and the loading view
	public void showLoading(){
		PlayerUtils.crossFadeViews(this, contentFrame, progressBar);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.artwork_activity);
		
		searchField = findViewById(R.id.search);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		
		this.progressBar = findViewById(R.id.loading);
		contentFrame = findViewById(R.id.content);
		
		ImageView logo = findViewById(R.id.toolbar_logo);
		TextView primaryTitle = findViewById(R.id.toolbar_title);
		
		// After recreation the values come from onSaveInstanceState, where query holds the search
		// box text rather than the last searched query.
		if(savedInstanceState != null) {
			query = savedInstanceState.getString("query");
			searchMethod = savedInstanceState.getString("searchMethod");
			
			artworkSavePath = savedInstanceState.getString("artworkSavePath");
			
			title = savedInstanceState.getString("title");
			primaryTitle.setText(title);
			
			searchField.setText(query);
			searchField.setSelection(query.length());
			
			// The fragment manager restores the fragment itself, so the first ArtworkFragment
			// found is re-linked to this new activity instead of a new one being made. No fetch is
			// started on this path.
			for(Fragment fr : getSupportFragmentManager().getFragments()) {
				if(fr instanceof ArtworkFragment) {
					artworkFragment = (ArtworkFragment) fr;
					artworkFragment.setActivity(this);
					break;
				}
			}
		} else {
			// With no extras there is nothing to search for, so the activity closes before the
			// exit receiver is registered.
			Bundle b = this.getIntent().getExtras();
			if (b == null) {
				this.finish();
				return;
			}
			query = b.getString("query", "");
			title = b.getString("title", "");
			searchMethod = b.getString("searchMethod");
			artworkSavePath = b.getString("artworkSavePath");
			
			searchField.setText(query);
			searchField.setSelection(query.length());
			primaryTitle.setText(title);
			
			createArtworkFragment();
		}
		
		logo.setImageResource(R.drawable.vd_artwork);
		
		Button search = findViewById(R.id.btn_search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = searchField.getText().toString().trim();
				
				// Pressing search with the same trimmed text as the current query does nothing, so
				// an unchanged query never refetches.
				if(query.equals(s)) return;
				
				query = searchField.getText().toString().trim();
				searchField.setText(query);

				if (query == null || query.isEmpty()) return;
				
				searchField.setSelection(query.length());
				
				// Check if network connected
				if (!PlayerUtils.isNetworkConnected(ArtFetcherActivity.this)) {
					PlayerUtils.showNoNetworkDialog(ArtFetcherActivity.this, true);
					return;
				}
				
				startSearch();
			}
			
		});
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evnelio.app.mp3cscp.exit");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(exitReceiver, intentFilter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(exitReceiver, intentFilter);
		}
		
		if(!PlayerUtils.isNetworkConnected(this)) { //lastly show the no network alert dialog if needed
			PlayerUtils.showNoNetworkDialog(this, true);
		}
	}
	
	/**
	 * Finishes this screen when the app broadcasts its exit action. Any exception thrown while
	 * handling it is ignored.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String act = intent.getAction();
				if (act != null && act.equals("com.evnelio.app.mp3cscp.exit")) {
					ArtFetcherActivity.this.finish();
				}
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(exitReceiver);
		} catch (IllegalArgumentException e) {
			// the receiver is not registered when onCreate finished early
		}
	}

	/**
	 * Home closes the screen. Returning true for every item marks all menu selections as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		if (itemID == android.R.id.home) {
			this.finish();
		}
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the box's current trimmed text, so edits not yet searched survive recreation.
		outState.putString("query", searchField.getText().toString().trim());
		outState.putString("title", title);
		outState.putString("searchMethod", searchMethod);
		outState.putString("artworkSavePath", artworkSavePath);
		super.onSaveInstanceState(outState);
	}
}
