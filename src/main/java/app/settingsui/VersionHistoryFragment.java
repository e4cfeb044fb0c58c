/*
 * Shows the version history stored as an HTML asset. The screen uses its own layout instead of a
 * preference XML. onViewCreated finds the text view, and onActivityCreated starts a CallbackTask.
 * That task reads the asset in the background, fills in the theme's accent color and parses the
 * HTML, then sets the text in onResult.
 */
package app.settingsui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.settings.BaseSettingsFragment;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.io.InputStream;

public class VersionHistoryFragment extends BaseSettingsFragment {

    private String logTag = VersionHistoryFragment.class.getSimpleName();
    /**
     * Assigned in onViewCreated and read in onResult.
     */
    private TextView versionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the preference list with a plain layout, which is why onCreatePreferences loads
        // no XML.
        return inflater.inflate(R.layout.fragment_settings_version_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        versionTextView = view.findViewById(R.id.version_history);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(activity != null) {
            activity.setTitle(R.string.settings_version_history);
            activity.setLogoImage(R.drawable.vd_version_history);
        }
        // onResult writes to versionTextView, which is assigned in onViewCreated.
        loadVersionHistory();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * The parsed text is kept in the callback's own field between the background step and
     * onResult. If reading or parsing fails, the field stays null and the view gets null text.
     */
    private void loadVersionHistory() {
        PlayerUtils.CallbackTask task = new PlayerUtils.CallbackTask(new PlayerUtils.TaskCallback2() {

            private Spanned text;

            @Override
            public void onBegin() {
            }

            @Override
            public Object runInBackground(Object... params) {
                try {
                    InputStream inputStream = activity.getAssets().open("version_history.html");

                    // The buffer is sized from available() and read until it is full. new String
                    // uses the platform default charset.
                    byte[] buffer = new byte[inputStream.available()];
                    int off = 0, n;
                    while (off < buffer.length && (n = inputStream.read(buffer, off, buffer.length - off)) > 0) off += n;
                    inputStream.close();
                    String content = new String(buffer);

                    TypedValue typedValue = new TypedValue();
                    final TypedArray arr =
                            activity.obtainStyledAttributes(typedValue.data,
                                    new int[] {R.attr.colorAccent});
                    // Uses the theme's colorAccent attribute, falling back to the colorAccent
                    // color resource when the attribute is not set.
                    int color = arr.getColor(0,
                            getResources().getColor(R.color.colorAccent, activity.getTheme()));
                    arr.recycle();
                    color = color & 0xffffff;// Ignore alpha part if any
                    // %06X keeps six hex digits even with leading zeros. Example: 0xFF3F51B5 is
                    // masked to 0x3F51B5 and becomes "#3F51B5", and 0x00FF00 becomes "#00FF00".
                    String hexColor = String.format("#%06X", color);

                    // Every @Color@ placeholder in the HTML is replaced with the accent color. The
                    // pattern has no regex special characters, so it matches literally.
                    content = content.replaceAll("@Color@", hexColor);
                    text = Html.fromHtml(content);
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                versionTextView.setText(text);
            }
        });

        task.execute();
    }
}
