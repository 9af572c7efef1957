/*
 * Answers a request with the action GET.mydata by returning the saved user list as a string in the
 * CHAR_SOGON extra with RESULT_OK; any other action gets RESULT_CANCELED. In both cases the
 * activity closes itself half a second later.
 */
package com.prinolor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.prinolor.UserPref;
import com.prinolor.common.UserShapeData;

import java.io.File;
import java.io.FileNotFoundException;

public class BBActivity extends Activity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if( "GET.mydata".equals(intent.getAction()) )
		{
			String char_sogon = getUserData();
			intent.putExtra("CHAR_SOGON", char_sogon);
			Log.d("char_sogon", String.valueOf(char_sogon));
			setResult(Activity.RESULT_OK, intent);
		}
		else
			setResult(Activity.RESULT_CANCELED, intent);
		
		// finish is delayed by 500 ms through a Handler on the current thread, after the result
		// above has been set.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				finish();
			}
		}, 500);
	}
    
	/**
	 * Returns null when loading reports failure; otherwise one "ID=name,WE=shape+" entry per
	 * non-null user, such as "ID=a,WE=x+ID=b,WE=y+", or an empty string when there are no users.
	 */
	String getUserData()
	{
		String result = null;
		
		File path = getFilesDir();
	    if( UserPref.instance == null )
	    	new UserPref();
	    try 
	    {
			if(! UserPref.instance.loadBiscuitAndroid(path + "/userdata/userpref.xml"))
				return result;
		} catch (FileNotFoundException e) {
			// A missing file only prints the trace, and the code goes on to read whatever UserPref
			// holds.
			e.printStackTrace();
		}
	    
	    StringBuilder sb = new StringBuilder();
    	sb.setLength(0);
    	int userCount = UserPref.instance.getUserCount();
		    	
    	for(int i=0; i < userCount; i++) {
			UserShapeData usershape = UserPref.instance.getUserShape(i);
			if (usershape != null) {
				sb.append("ID=");
				sb.append(usershape.Name);
				sb.append(",WE=");
				sb.append(usershape.makeString());
				sb.append("+");
			}
		}
    	// The shared UserPref is cleared and dropped afterwards, so later code that needs it has
    	// to build it again.
    	UserPref.instance.clear();
    	UserPref.instance = null;
    	result = sb.toString();
	    return result;
	}
}
