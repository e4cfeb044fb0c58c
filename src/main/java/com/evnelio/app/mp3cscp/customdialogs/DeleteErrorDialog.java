/*
 * Shows the outcome of a delete operation as a single alert on top of a zero-sized, title-less
 * activity, and ends that activity when the alert closes. Counts and file lists arrive as string
 * extras on the starting intent, and the message is assembled from them and string resources.
 */
package com.evnelio.app.mp3cscp.customdialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.evnelio.app.mp3cscp.R;

public class DeleteErrorDialog extends FragmentActivity
{
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle save)
	{
		super.onCreate(save);
		// Invisible host activity; only the alert dialog is shown
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(0,0);
		
		Bundle passed=getIntent().getExtras();
		String deleteSuccess=passed.getString("deleteSuccess");
		String deleteFailed=passed.getString("deleteFailed");
		String deleteTotal=passed.getString("deleteTotal");
		String deletedlist=passed.getString("deletedlist");
		String failedlist=passed.getString("failedlist");
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_failed_1);
		StringBuilder builder1=new StringBuilder();
		// With success 3, failed 1 and total 4 this gives "3 X, 1 Y, Z 4", where X, Y and Z stand
		// for the deleted, failed and out-of resource texts.
		builder1.append(new StringBuilder(deleteSuccess+" ").append(getString(R.string.deleted)).append(", "));
		builder1.append(deleteFailed+" ").append(getString(R.string.failed));
		builder1.append(", "+getString(R.string.out_of)+" "+deleteTotal);
		String deleted=deletedlist.toString();
		if(deleted.length()!=0)
		{
			builder1.append("\n\n").append(getString(R.string.delete_success)).append("\n\n").append(deleted).append("\n");
		}
		String failed=failedlist.toString();
		if(failed.length()!=0)
		{
			// The deleted block already ends with a newline, so the separating gap is added here
			// only when that block is absent.
			if(deleted.length()==0)
			{
				builder1.append("\n\n");
			}
			builder1.append(getString(R.string.delete_failed_text)).append("\n\n").append(failed).append("\n");
		}
		// The extra resource text is appended only on API levels above 18.
		if(Integer.valueOf(Build.VERSION.SDK_INT).intValue()>18)
		{
			builder1.append(getString(R.string.kitkat_change_polocy));
		}
		builder.setMessage(builder1.toString());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancelling also fires the cancel listener below, so tapping OK, touching outside
				// or pressing back each finish the activity.
				alertDialog.cancel();
				finish();
			}
		});
		alertDialog=builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});
		alertDialog.show();
	}
}
