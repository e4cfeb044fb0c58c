/*
 * Builds the label and value arrays for the skin list by scanning the installed packages whose
 * names start with the skin prefix. Index 0 is always the built-in skin. Each skin found adds a
 * label made from the app name plus the skin package's own app_name string, and a value taken from
 * the last segment of its package name. The results are kept in public fields, which the caller
 * reads after the scan.
 */
package com.evnelio.app.mp3cscp.settings;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.evnelio.app.mp3cscp.R;

import java.util.ArrayList;
import java.util.List;

public class SkinUtils {

	/**
	 * Parallel arrays of the same length, with labels and their stored values at matching indexes.
	 * If a scan fails before they are rebuilt, they keep their previous contents.
	 */
	public String[] skinentries,skinvalues;
	
	public void  scanForSkins(Activity context){
		try {
			String mainSkin = context.getString(R.string.app_name);
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> allInstalledPackages = packageManager.getInstalledPackages(0);
			int count = allInstalledPackages.size();
			
			ArrayList<String> skinRead = new ArrayList<String>();
			ArrayList<String> skinReadPackages = new ArrayList<String>();
			for (int i = 0; i < count; ++i) {
				PackageInfo packageInfo = allInstalledPackages.get(i);
				ApplicationInfo info = packageInfo.applicationInfo;
				// For a package ending in ".eplayerskins.blue", the value is "blue", the text
				// after the last dot, and the label is the app name, a space, and that package's
				// app_name.
				if(info.packageName.startsWith("com.evnelio.app.mp3cscp.eplayerskins.")){
					try{
						Resources mApk1Resources = packageManager.getResourcesForApplication(info.packageName);
						int resId = mApk1Resources.getIdentifier("app_name", "string", info.packageName);
						String strAppName = mApk1Resources.getString(resId);
						skinRead.add(mainSkin +" "+strAppName);
						String strTemp = info.packageName.substring(info.packageName.lastIndexOf(".")+1, info.packageName.length());
						skinReadPackages.add(strTemp);
					}
					catch(Exception e){
						e.printStackTrace();
						// A failure while reading one skin stops the whole loop. Skins already
						// found are kept, and any after it are dropped.
						break;
					}
				}
			}
			
			// Each array has one extra slot because index 0 holds the built-in skin and the found
			// skins are shifted up by one.
			skinentries = new String[skinRead.size()+1];
			skinvalues = new String[skinReadPackages.size()+1];
			skinentries[0] = mainSkin;
			skinvalues[0] = context.getString(R.string.eplayer);
			for(int i=0;i<skinRead.size();i++){
				skinentries[i+1] = skinRead.get(i);
				skinvalues[i+1] = skinReadPackages.get(i);
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	}
	
}
