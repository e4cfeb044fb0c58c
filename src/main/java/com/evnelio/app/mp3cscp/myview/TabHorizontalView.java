/*
 * A horizontal scroller that smoothly scrolls a tab strip to centre a chosen tab. setLinear must
 * be called first to give it the strip.
 */
package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TabHorizontalView extends HorizontalScrollView {

	LinearLayout mTabLayout;
	public TabHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public void animateToTab(int position) {
		final View tabView = mTabLayout.getChildAt(position);
		Runnable mTabSelector = new Runnable() {
			@Override
			public void run() {
				// Example: tab left 300, tab width 100, view width 500 gives 300 - 200 = 100.
				int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
			}
		};
		// Posting waits until after layout, so the sizes are measured.
		post(mTabSelector);
	}
	public void setLinear(LinearLayout ll) {
		this.mTabLayout = ll;
		
	}
	
}
