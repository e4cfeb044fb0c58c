/*
 * Builds an alert dialog that the user can only close through its buttons. Boolean flags in the
 * fragment arguments switch each part on, while the title, message, icon, custom view and click
 * listeners come from setters called on the instance beforehand. Only the title and message ids
 * are kept across recreation through the saved state.
 */
package com.evnelio.app.mp3cscp.customdialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

public class CustomeDialogFragment extends DialogFragment
{
	/**
	 * Resource ids for the title and message, the only fields written to and read back from the
	 * saved state.
	 */
	private int titleId;
	private int messageId;
	private AlertDialog dialog;
	private View mView;
	private int iconid;
	
	/**
	 * Handed straight to the builder's buttons, which still close the dialog when their listener
	 * is null.
	 */
	private DialogInterface.OnClickListener positiveListener,negativeListener,neturalListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle valueset=getArguments();
		// Saved ids replace those from setTitle and setMessage, falling back to the current field
		// value when a key is absent.
		if(savedInstanceState!=null)
		{
			titleId=savedInstanceState.getInt("titleId", titleId);
			messageId=savedInstanceState.getInt("messageId", messageId);
		}
		
		// The boolean stored under "iconid" only switches the icon on; the drawable id itself
		// comes from setIcon.
		if(valueset.getBoolean("iconid"))
		{
			builder.setIcon(iconid);
		}
		
		if(valueset.getBoolean("showtitle"))
		{
			builder.setTitle(titleId);
		}
		if(valueset.getBoolean("showmessage"))
		{
			builder.setMessage(messageId);
		}
		
		if(valueset.getBoolean("showview"))
		{
			builder.setView(mView);
		}
		
		if(valueset.getBoolean("showpositivebtn"))
		{
			// Button labels are plain strings from the arguments, not resource ids; the neutral
			// label key is "neturalbtntext" while its flag is "showneutralbtn".
			builder.setPositiveButton(valueset.getString("positivebtntext"), positiveListener);
		}
		
		if(valueset.getBoolean("shownegativebtn"))
		{
			builder.setNegativeButton(valueset.getString("negativebtntext"), negativeListener);
		}
		
		if(valueset.getBoolean("showneutralbtn"))
		{
			builder.setNeutralButton(valueset.getString("neturalbtntext"), neturalListener);
		}
		
		// Swallow the back key so the dialog can only be closed via its buttons
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
   		{
           @Override
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
           {
               // Returning true consumes the back key so it never cancels the dialog, while any
               // other key falls through to default handling.
               return keyCode == KeyEvent.KEYCODE_BACK;
           }
   		});
		dialog=builder.create();
		// Together with the consumed back key, this leaves the buttons as the only way to close
		// the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("titleId", titleId);
		outState.putInt("messageId", messageId);
	}

	/**
	 * These setters only fill fields, so they must be called before the dialog is created to have
	 * any effect.
	 */
	public void setNegativeListener(
			DialogInterface.OnClickListener negativeListener)
	{
		this.negativeListener = negativeListener;
	}

	public void setPositiveListener(
			DialogInterface.OnClickListener positiveListener)
	{
		this.positiveListener = positiveListener;
	}

	public void setNeturalListener(
			DialogInterface.OnClickListener neturalListener)
	{
		this.neturalListener = neturalListener;
	}

	public void setView(View view)
	{
		this.mView=view;	
	}
	
	public void setIcon(int iconid)
	{
		this.iconid=iconid;
	}
	
	public void setTitle(int titleid)
	{
		this.titleId=titleid;
	}
	
	public void setMessage(int messageid)
	{
		this.messageId=messageid;
	}
	
}
