/*
 * Asks the user to confirm emptying the favorites list and, on confirmation, hands the stored song
 * ids to PlayerUtils.startFavoritesService with a true flag. Callers set the ids with setSongIds
 * before showing the dialog. onSaveInstanceState writes them under "ids" and onCreate reads them
 * back, so the confirm button still has them after the fragment is recreated.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

public class EmptyFavoritesDialog extends BaseDialog
{
	/**
	 * Song ids sent to the favorites service on confirm; null until setSongIds runs or a saved
	 * state supplies them.
	 */
	private long[] songIds;

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		bundle.putLongArray("ids",songIds);
		super.onSaveInstanceState(bundle);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	final FragmentActivity activity = this.getActivity();
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.EPlayer_AlertDialog);
    	
    	// With no host activity, the dialog is returned without a title, message or buttons.
    	if(activity == null) return builder.create();
    	
    	builder.setTitle(activity.getString(R.string.empty_favorites));
        builder.setMessage(activity.getString(R.string.empty_favorites_confirm));
        
        builder.setPositiveButton(this.getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Reads songIds when the button is clicked, not when the dialog is built.
				PlayerUtils.startFavoritesService(activity,songIds,true);
			}
		});
        
        builder.setNeutralButton(this.getString(R.string.cancel),null);
        
        return builder.create();
    }
    
    public void setSongIds(long[] ids)
    {
    	songIds = ids;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null)
        {
            songIds = savedInstanceState.getLongArray("ids");
        }
	}
}
