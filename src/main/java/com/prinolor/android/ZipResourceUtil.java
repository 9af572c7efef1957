/*
 * Holds the opened APK expansion zip in static state so that other code can read entries from it
 * once init has succeeded; the version numbers are recorded only on success. Both readers return
 * null when the zip is not open or the entry cannot be read.
 */
package com.prinolor.android;

import android.content.Context;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ZipResourceUtil
{
	public static ZipResourceFile mZip = null;
	public static int versionM = 0;
	public static int versionP = 0;
	
	public static boolean init(Context context, int mainVersion, int patchVersion)
	{
		try {
			mZip = APKExpansionSupport.getAPKExpansionZipFile(context, mainVersion, patchVersion);
			if( mZip != null ) {
                versionM = mainVersion;
                versionP = patchVersion;
                return true;
            }
		} catch (IOException e) {		
			e.printStackTrace();			
		}
		
		return false;
	}	

	/**
	 * Lowercases the path before the lookup and logs the caller's stack trace at debug level on
	 * every call, plus an error line when no stream is found.
	 */
	public static InputStream _getInputStream(String filepath)
	{
		Log.d("myapp", Log.getStackTraceString(new Exception()));
		InputStream stream = null;
		
		if( mZip != null )
		{
			try {
				stream = mZip.getInputStream(filepath.toLowerCase());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if( stream == null )
			Log.e("ZipResourceUtil", "ZipResourceUtil.getInputStream () failed. " + filepath);
		
		return stream;
	}
	public static InputStreamReader getInputStreamReader(String filepath, String charsetName)
	{
		InputStreamReader streamReader = null;		
		if( mZip != null )
		{
			try {
				// Unlike _getInputStream, this uses the path as given. An unknown charset raises
				// UnsupportedEncodingException, which is an IOException, so the result is null.
				InputStream inputStream = mZip.getInputStream(filepath);
				if( inputStream != null )
					streamReader = new InputStreamReader(inputStream, charsetName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return streamReader;
	}		
}
