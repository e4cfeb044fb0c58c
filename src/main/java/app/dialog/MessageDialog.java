/*
 * Shows a plain alert whose message and optional positive button come from string resource ids set
 * before showing. Both ids start at -1 and are applied only when positive, so an unset one leaves
 * that part out. The ids are saved to and restored from the instance state bundle. The alert's
 * dismiss listener also dismisses the fragment, so the two close together.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;

public class MessageDialog extends BaseDialog
{
	/**
	 * Held per instance and set in each onCreate.
	 */
	private FragmentActivity hostActivity;
	private int messageResId = -1;
	private int positiveButtonRes = -1;
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		bundle.putInt("messageResId",messageResId);
		bundle.putInt("positiveButtonRes",positiveButtonRes);
		
		super.onSaveInstanceState(bundle);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity,R.style.EPlayer_AlertDialog);
    	builder.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// The isAdded check skips the fragment dismiss once the fragment is no longer
				// attached.
				if(isAdded()) dismiss();
			}
		});
    	
        if(messageResId > 0) builder.setMessage(messageResId);
        if(positiveButtonRes > 0) builder.setPositiveButton(positiveButtonRes,null);
        
        return builder.create();
    }
    
    public void setMessageResId(int resId)
    {
    	messageResId = resId;
    }
    
    public void setPositiveButtonRes(int resId)
    {
    	positiveButtonRes = resId;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
		
		if(savedInstanceState != null)
		{
            // A missing key falls back to the current field value, which is -1 unless a setter
            // ran.
            messageResId = savedInstanceState.getInt("messageResId",messageResId);
            positiveButtonRes = savedInstanceState.getInt("positiveButtonRes",positiveButtonRes);
        }
	}
}
