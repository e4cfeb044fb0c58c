/*
 * Builds one of three notice dialogs, chosen by an integer type: 1 shows a what's-new page read
 * from an HTML asset, 2 warns about widgets when the app is installed on external storage, and 3
 * asks the user to rate the app. The type must be set through setType before the fragment is
 * shown. It is saved in the instance state and read back in onCreate, which the fragment lifecycle
 * runs before onCreateDialog, so a recreated dialog rebuilds the same content. Each builder method
 * only fills the shared AlertDialog.Builder, and onCreateDialog creates the dialog from it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PreferenceUtils;

import java.io.InputStream;

public class AppNoticeDialog extends BaseDialog {
    /**
     * Defaults to -1, which matches no case in onCreateDialog and so yields a dialog with no
     * title, message or buttons.
     */
    int type = -1;

    /**
     * Both buttons write show_rating_dialog and then finish the host activity, so answering either
     * way also closes the screen that showed the dialog.
     */
    private void buildRateDialog(AlertDialog.Builder builder) {
        final FragmentActivity host = getActivity();
        builder.setTitle(R.string.settings_rate_app);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(View.inflate(host, R.layout.alertdialog_rate_dialog_layout, null));
        builder.setPositiveButton(getString(R.string.settings_rate_app), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Written before the store intent starts, so the value is stored even if the
                    // launch throws and the exception is swallowed; the host is finished in either
                    // case.
                    PreferenceUtils.putInt(host, "show_rating_dialog", 51);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + host.getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                }
                Activity parent = host;
                if (parent != null) {
                    parent.finish();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.rate_app_later), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes 0 where the positive button writes 51, and opens nothing.
                PreferenceUtils.putInt(host, "show_rating_dialog", 0);
                Activity parent = host;
                if (parent != null) {
                    parent.finish();
                }

            }
        });
    }

    private void buildWhatsNewDialog(AlertDialog.Builder builder) {
        final FragmentActivity host = getActivity();
        byte[] buffer = null;
        try {
            // Reads the whole asset into a buffer sized by available(), until the buffer is full.
            InputStream is = host.getAssets().open("whats_new.html");
            int size = is.available();

            buffer = new byte[size];

            int off = 0, n;
            while (off < size && (n = is.read(buffer, off, size - off)) > 0) off += n;

            is.close();

        } catch (Exception e) {
            DebugLog.logException(e);
        }

        // The asset bytes are decoded with the platform default charset and parsed as HTML to form
        // the message.
        Spanned spanned = Html.fromHtml(new String(buffer));

        builder.setTitle(R.string.version_title);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(spanned);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {

                // Consumes the back key for both down and up events, so back cannot dismiss this
                // dialog; an outside touch still cancels it because onCreateDialog allows that.
                boolean handled = false;
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    handled = true;
                }
                return handled;
            }
        });

        builder.setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared only through this button; there is no cancel listener, so
                // cancelling by an outside touch leaves it unchanged.
                PreferenceUtils.putBoolean(host, getString(R.string.openagain_3_4), false);
            }
        });

    }

    private void buildWidgetErrorDialog(AlertDialog.Builder builder) {
        final FragmentActivity host = getActivity();
        // Without a host the builder stays empty and a bare dialog is created.
        if (host == null) {
            return;
        }

        ApplicationInfo info = host.getApplicationInfo();

        // The warning is added only when the APK path lies under /mnt/ or the external storage
        // root; on internal storage the builder is left empty.
        if (info.sourceDir.startsWith("/mnt/") ||

                info.sourceDir.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            builder.setTitle(R.string.widget_title);
            builder.setMessage(getString(R.string.widgeterror));

            builder.setIcon(R.drawable.vd_alert);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starting the activity, writing the preference and finishing share one try
                    // block, so if opening the settings screen throws, the flag stays set and the
                    // host stays open.
                    try {
                        Intent intent1 = new Intent();
                        intent1.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent1.setData(Uri.parse("package:" + host.getPackageName()));
                        startActivity(intent1);

                        PreferenceUtils.putBoolean(host.getApplicationContext(), getString(R.string.widgeterror_key), false);
                        host.finish();
                    } catch (Exception e) {
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining also clears the flag but leaves the host activity running.
                    PreferenceUtils.putBoolean(host, getString(R.string.widgeterror_key), false);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("type", type);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity host = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.EPlayer_AlertDialog);
        switch (type) {
            case 1:
                buildWhatsNewDialog(builder);
                break;
            case 2:
                buildWidgetErrorDialog(builder);
                break;
            case 3:
                buildRateDialog(builder);
                break;
        }

        Dialog dialog = builder.create();
        // Applies to every type, including the what's-new dialog, whose back key is blocked.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the type only on recreation; a first creation keeps whatever setType stored.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
    }
}
