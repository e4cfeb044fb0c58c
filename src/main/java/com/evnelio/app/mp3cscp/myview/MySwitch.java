/*
 * A text view that works as an on/off switch. It sets the selected state and shows the on or off
 * string resource, and it tells an optional listener of every on() or off() call, including
 * repeats. The constructors start it off and centred; no listener is set yet at that point.
 */
package com.evnelio.app.mp3cscp.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

public class MySwitch extends TextView {
	private boolean isOn = false;
	private OnSwitchStateChangeListiner stateChangeListiner;

	public MySwitch(Context context) {
		super(context);
		init();
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		off();
		setGravity(Gravity.CENTER);
	}

	public void on() {
		// The selected state lets a state-list background show the on look.
		setSelected(true);
		setText(getContext().getString(R.string.on));
		this.isOn = true;
		notifyChange(isOn);
	}

	public void off() {
		setSelected(false);
		setText(getContext().getString(R.string.off));
		this.isOn = false;
		notifyChange(isOn);
	}

	public boolean isOn() {
		return isOn;
	}

	/**
	 * Goes through on() or off(), so the listener is called for each flip.
	 */
	public void toogle() {
		if (isOn)
			off();
		else
			on();
	}

	private void notifyChange(boolean isOn) {

		if (stateChangeListiner != null) {
			stateChangeListiner.onStateChange(isOn);
		}
	}

	public void setOnStateChangeListiner(
			OnSwitchStateChangeListiner stateChangeListiner) {
		this.stateChangeListiner = stateChangeListiner;
	}

	public interface OnSwitchStateChangeListiner {
		void onStateChange(boolean isOn);
	}
}
