/*
 * A vertical scroller that smoothly scrolls a tab column to centre a chosen tab. setLinear must be
 * called before animateToTab.
 */
package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class TabVerticalView extends ScrollView {

	LinearLayout mTabLayout;
	public TabVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public void animateToTab(int position) {
		final View tabView = mTabLayout.getChildAt(position);
		Runnable mTabSelector = new Runnable() {
			@Override
			public void run() {
				// Example: tab top 400, tab height 80, view height 600 gives 400 - 260 = 140.
				int scrollPos = tabView.getTop()
						- (getHeight() - tabView.getHeight()) / 2;
				smoothScrollTo(0, scrollPos);
			}
		};
		// Runs after layout, once the heights are known.
		post(mTabSelector);
	}
	public void setLinear(LinearLayout ll) {
		this.mTabLayout = ll;
		
	}
	
}
