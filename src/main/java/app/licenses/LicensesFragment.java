/*
 * Shows the app's open-source licenses in an expandable list. onViewCreated opens the
 * open_source_licenses.xml asset and parses it with a pull parser through readLicenses,
 * readLicense and readText. It then hands the resulting License list to LicensesAdapter. Reading a
 * file element also loads that license's full text from the asset it names. The inherited activity
 * field supplies assets, colors and the action bar title.
 */
package app.licenses;

import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;

import app.settings.BaseSettingsFragment;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LicensesFragment extends BaseSettingsFragment {

	private final String tag = "LicensesViewFragment";
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_licenses_view, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		
		ExpandableListView list = view.findViewById(R.id.expandableListView);
		
		List glist = new ArrayList();
		glist.add("License 1");
		glist.add("License 2");
		
		List clist = new ArrayList();
		clist.add("License Text");
		clist.add("License Text2");
		
		// Any parse or I/O failure is logged and the list is left without an adapter, so it shows
		// nothing.
		try {
			InputStream in = activity.getAssets().open("open_source_licenses.xml");
			ArrayList data = readLicenses(in);
			in.close();
			
			LicensesAdapter	adapter = new LicensesAdapter(activity, data);
			list.setAdapter(adapter);
		}
		catch (Exception e) { DebugLog.logException(e); }
		
	}
	
	/**
	 * Expects a root <licenses> element, and require throws if the first tag differs. Each
	 * <license> child becomes one License in document order.
	 */
	private ArrayList readLicenses(InputStream in) throws IOException, XmlPullParserException {
		
		ArrayList licenses = new ArrayList();
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG,null,"licenses");
		// The loop stops at the first end tag at this level. readLicense consumes each license
		// through its own end tag, so that end tag is the closing </licenses>.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("license")) {
				licenses.add(readLicense(parser));
			}
		}
		
		return licenses;
	}
	
	private License readLicense(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		License license = new License();
		
		parser.require(XmlPullParser.START_TAG,null, "license");
		// Same loop shape as readLicenses: readText reads each child up to its end tag, and the
		// loop ends at </license>.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String type = parser.getName();
			if ("name".equals(type)) {
				license.name = readText(parser);
			}
			else if ("url".equals(type)) {
				// The mask drops the alpha byte, so a link color 0xFF1E88E5 becomes "#1E88E5" for
				// the font tag.
				String colorString =  String.format("#%06X", (0xFFFFFF &
						ContextCompat.getColor(activity, R.color.colorLink)));
				license.url = "<font color="+colorString+"><u>"+readText(parser)+"</u></font>";
			}
			else if ("file".equals(type)) {
				// The text is loaded as soon as file is read, so it comes from this element's
				// asset name.
				license.file = readText(parser);
				loadLicenseText(license);
			}
			else if ("copyright".equals(type)) {
				license.copyright = readText(parser);
				loadLicenseText(license);
			}
		}
		
		return license;
	}
	
	private void loadLicenseText(License license) {
		// text is changed only on a successful read, so it stays null if no load ever succeeded.
		byte[] buffer = null;
		try {
			InputStream is = activity.getAssets().open(license.file);
			// The stream is read to its end; available() only sizes the initial capacity.
			int size = is.available();
			ByteArrayOutputStream out = new ByteArrayOutputStream(size);
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
			buffer = out.toByteArray();
			is.close();
		}
		catch (Exception e) {
			DebugLog.logException(e);
		}
		if (buffer != null) {
			// Decoded with the platform default charset, which is UTF-8 on Android.
			license.text = new String(buffer);
		}
	}
	
	/**
	 * Called on a start tag. For <name>MIT</name>, next() yields the TEXT "MIT" and nextTag()
	 * moves to </name>. For an empty element next() lands on the end tag and "" is returned.
	 * Either way the parser ends on the element's end tag, which the caller's loop relies on.
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		
		String result = "";
		
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		
		return result;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// set action bar title
		if (activity!=null) {
			activity.setTitle(R.string.settings_licenses_summary);
			activity.setLogoImage(R.drawable.vd_alert);
		}
	}
	
}
