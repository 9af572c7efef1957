/*
 * Wraps the Android runtime permission check and request for one permission at a time.
 */
package com.prinolor.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class Permissions {

    static int PERMISSION_REQUEST_CODE = 1701; // 아무거나
    
    public static boolean checkPermission (Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) 
        	return true; // Permissions have been granted by default through manifest
        
        int result = context.checkSelfPermission(permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    
    public static boolean requestPermission (Activity activity, String permission) {
        // The answer arrives later in the activity's onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE; the true returned here only means the request was sent.
        activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        return true;
    }
}
