/*
 * Hosts a libGDX game view inside a frame layout with a chat bar overlaid at the bottom, and
 * connects the game to Android services: soft keyboard, dialogs, toasts, sub-activities, Google
 * account tokens, Unity Ads rewards and in-app billing. Game code calls public methods such as
 * setChatMode, showInputDialog or showToast, which post Runnables through runOnUiThread so that
 * view work happens on the UI thread. onCreate must run first, because it builds the billing
 * module, preferences, layouts and game view that the other methods use. Billing results come back
 * through the callbacks: onInit requests product details, onBillingModulesIsReady fills the skus
 * map that buyStar reads, and onSuccess forwards each purchase to the server. Account tokens flow
 * from chooseAccount through onActivityResult and requestToken into AuthPref.
 */
package com.prinolor.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.prinolor.AuthPref;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.biscuit.TermsActivity;
import com.prinolor.common.Output;
import com.prinolor.iap3.Base64;
import com.prinolor.iap3.BillingModule;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.ChatForm;
import com.prinolor.scenes.main.Command;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringKorean;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.ArrayMap;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SogonSogonActivity extends AndroidApplication implements OnEditorActionListener,
                              EditTextEx.OnKeyPreImeListener, EditTextEx.OnLayoutListener,
                            View.OnClickListener, BillingModule.Callback {

    /**
     * Holds the last nonzero hashCode among the package signatures, set by setupSign and sent with
     * every purchase in onSuccess; it stays 0 if no signature gives a nonzero hash.
     */
    public int mHashCode = 0;

	/**
	 * Wall-clock time of the last onPause, or 0 when none is pending; onResume uses it to measure
	 * how long the app stayed in the background.
	 */
	private long pauseTime = 0;
	/**
	 * Schedules the launcher intent through AlarmManager for 1.5 s from now and then exits the
	 * libGDX app, so the app comes back as a fresh start once the alarm fires.
	 */
	public void restart(){
		Context context = getContext();
	    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
	    PendingIntent intent = PendingIntent.getActivity( context, 0, mStartActivity, PendingIntent.FLAG_IMMUTABLE );
	    AlarmManager mgr = (AlarmManager)getSystemService( Context.ALARM_SERVICE );
	    // RTC, unlike RTC_WAKEUP, does not wake a sleeping device, so the relaunch may wait until
	    // the device wakes.
	    mgr.set( AlarmManager.RTC, System.currentTimeMillis() + 1500, intent );
	    Gdx.app.exit();
	}
	
	@Override
    protected void onPause() {
		super.onPause();

		pauseTime = System.currentTimeMillis();
	}

	@Override
    protected void onResume() {
		super.onResume();

        // Only a recorded pause is checked. A lap of 300000 ms (5 minutes) or more triggers
        // restart and leaves pauseTime set; a shorter lap, for example 120000 ms, clears pauseTime
        // and play continues.
        if(pauseTime != 0) {
            long cur = System.currentTimeMillis();
            long lap = cur - pauseTime;

            Log.d("debugSogon", String.format("Pause Lap Time : %d", lap));
            if (lap >= 5 * 60 * 1000) {
                restart();
            } else {
                pauseTime = 0;
            }
        }

		// The billing module is resumed with the "inapp" product type on every resume, including
		// the case where a restart has just been scheduled.
		bm.resume("inapp");
	}
	
    /**
     * Set to the application context in onCreate, and getContext returns it in place of the
     * activity, so getContext gives null before onCreate has run.
     */
    Context m_context = null;
    @Override
    public Context getContext(){ return m_context; }

    enum eIMEStatus {
        IS_NONE, IS_SHOW, IS_HIDE
    }

    private FrameLayout mMainLayout = null;
    private LinearLayout mGameLayout = null;
    private View mGameView = null;
    private LinearLayout mChatLayout = null;
    private EditTextEx mChatEdit = null;
    private Button mSendButton = null;
    /**
     * Text placed in the chat field the next time it opens; setChatMode stores it before posting
     * mRunnableShowChatIME.
     */
    private String mChatInitText = "";
    /**
     * Time of the first back press in the double-press exit check; 0 means no press is pending.
     */
    private long mBackPressedTime = 0;

    /**
     * Touches the EditText, so callers must be on the UI thread, as the chat runnables and onClick
     * are.
     */
    public void setChatEditText(String text){
        mChatEdit.setText(text);
        // 커서를 문자열 마지막 뒤로. ( 딱히 없어도 될것 같다... )
        if(mChatEdit.length() > 0) {
            mChatEdit.setSelection(mChatEdit.getText().length());
        }
    }

    /**
     * Runs on the UI thread. It fills the field with mChatInitText, shows the bar and raises it
     * above the game view, and gives the field focus before asking the input method for the
     * keyboard, because showSoftInput acts on the focused view.
     */
    private Runnable mRunnableShowChatIME = new Runnable() {
        private boolean showKeyboard1(){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly; the boolean
            // result tells whether the request was accepted.
            boolean ok = imm.showSoftInput(mChatEdit, InputMethodManager.SHOW_FORCED);

            if(ok == false) {
                Log.d("InputMethodManager", "SogonSogonActivity.mRunnableShowChatIME.showSoftInput failed");
            }

            return ok;
        }
        private void showKeyboard2(){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // Toggling is the fallback: it opens the keyboard when it is closed, using the same
            // forced flag.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        @Override
        public void run() {

            setChatEditText(mChatInitText);

            mChatLayout.setVisibility(View.VISIBLE);
            mChatLayout.bringToFront();

            mChatEdit.requestFocus();

            // The time is taken before the first attempt, so the 500 ms wait includes however long
            // showSoftInput took.
            long curtime = System.currentTimeMillis();

            // 실패하면 0.5초 기다린 후 토글로 다시 시도한다.
            if(!showKeyboard1()){
                while ( System.currentTimeMillis() - curtime < 500);
                showKeyboard2();
            }
        }
    };
    /**
     * INVISIBLE keeps the bar's layout space, so getChatEditHeight still reports its height while
     * it is hidden; the keyboard is closed through the field's window token.
     */
    private Runnable mRunnableHideChatIME = new Runnable() {
        @Override
        public void run() {
            mChatLayout.setVisibility(View.INVISIBLE);

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mChatEdit.getWindowToken(), 0);
        }
    };


    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    static private final int AUTHORIZATION_CODE = 1993;
    static private final int ACCOUNT_CODE = 1601;

    /**
     * Size handed to the game; the defaults are replaced in onCreate with display metrics, swapped
     * for portrait.
     */
    private int widthPixels  = 800;
    private int heightPixels = 600;

    /**
     * Reads the package signatures through PackageManager; a missing package is only logged and
     * leaves mHashCode unchanged.
     */
    void setupSign(){
        PackageManager pm = getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            for(Signature sig : signs ){
                // With several signatures the last nonzero hash wins, and a zero hash keeps the
                // previous value.
                int s = sig.hashCode();

                if(s != 0)
                    mHashCode = s;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    // /proc/cpuinfo 의 첫 줄을 읽는다.
    private String readSystemInfo(){
        // Output of cat is read in 1024-byte chunks and appended; an IOException is logged and the
        // split then works on whatever text was gathered, possibly empty.
        String result = "";

        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        String[] lines = ParseUtil.getTokens(result, "\n");
        return lines[0];
    }

    /**
     * Carries the toast text into a Runnable so that showToast can be called from any thread while
     * the toast itself is made on the UI thread.
     */
    class ToastTextRegister implements Runnable {
        public String text = "";

        public ToastTextRegister(String text){
            this.text = text;
        }

        @Override
        public void run() {
            Toast.makeText(SogonSogonActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }
    public void showToast(String text){
        runOnUiThread(new ToastTextRegister(text));
    }

    public String getAndroidID(){
        return Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public String getBiscuitId(){
        // Joins manufacturer, model, release, serial, display id and build time with "/", then
        // Base64-encodes the platform-default bytes, so every device with the same build fields
        // yields the same string.
        String buildInfo =
                Build.MANUFACTURER + "/" +
                        Build.MODEL + "/" +
                        Build.VERSION.RELEASE + "/" +
                        Build.SERIAL + "/" +
                        Build.DISPLAY + "/" +
                        String.valueOf(Build.TIME);

        byte buf[] = buildInfo.getBytes();
        String base64Encoded = Base64.encode(buf);

        return base64Encoded;
    }

    /**
     * getNetworkInfo returns null on devices without that network type, which counts as
     * unavailable here.
     */
    public boolean availableWIFI(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetwork != null && wifiNetwork.isConnected();
    }

    public boolean availableMobile(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetwork != null && mobileNetwork.isConnected();
    }

    /**
     * True when either network is connected; mobile is checked first.
     */
    public boolean availableNetwork(){
        return availableMobile() || availableWIFI();
    }

    /**
     * Returns null when the storage permission is missing, after starting the permission request,
     * so callers must handle null and try again once access is granted. With permission it creates
     * Pictures/Screenshots under external storage if needed and returns its path.
     */
    public String getScreenShotPath() {

        File fsogonpath = null;
        String s = null;
        if (Permissions.checkPermission(m_context, wantPermissionStorage) == false) {
            Permissions.requestPermission(this, wantPermissionStorage);
        } else {
            fsogonpath = new File(Gdx.files.getExternalStoragePath() + "/Pictures/Screenshots");
            fsogonpath.mkdirs();
            s = fsogonpath.toString();
        }
        return s;
    }

    public void scanScreenShotFile(String fname){
        // Asks the media scanner to index the saved file so that it shows up in galleries; a null
        // MIME type lets the scanner infer it, and the completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[] { fname }, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Height of the chat bar, still valid while it is INVISIBLE; it is 0 before the first layout
     * pass.
     */
    public int getChatEditHeight(){
        return mChatLayout.getHeight();
    }

    /**
     * Available system memory in bytes, as given by ActivityManager.MemoryInfo.availMem.
     */
    public long getFreeMemory(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return mi.availMem;
    }

    /**
     * Uses the modification time of the classes.dex entry in the installed APK, formatted as
     * yyyyMMdd.HHmmss in the default locale and time zone. Any failure, such as a missing entry,
     * leaves the fixed default string.
     */
    public String getBuildDate(){
        String s = "20010101.000000";

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            Date date = new java.util.Date(ze.getTime());

            zf.close();

            s = new SimpleDateFormat("yyyyMMdd.HHmmss", Locale.getDefault()).format(date);

        } catch (Exception ex) {}

        return s;
    }

    /**
     * Static handles to the dialog now on screen, so the hide methods can cancel it; button
     * handlers clear them when they end the dialog.
     */
    public static ConfirmDialogRegister currentConfirmDialogRegister = null;
    public static InputDialogRegister currentInputDialogRegister = null;

    /**
     * Builds a non-cancelable alert on the UI thread. An empty OK or cancel text leaves that
     * button out; with both empty the dialog can only close through hide(). OK reports the actor
     * id and BUTTON_POSITIVE to the caller, or finishes the activity when there is no caller,
     * while cancel only clears the static handle.
     */
    class ConfirmDialogRegister implements Runnable  {
        private AlertDialog.Builder mBuilder = null;
        private AlertDialog     mAlertDialog = null;

        private IForm  mCaller = null;
        private int     mActorID = 0;
        private String  mTitle = "";
        private String  mMessage = "";
        private String  mOKText = "";
        private String  mCancelText = "";

        public ConfirmDialogRegister(IForm caller
                , int actorid
                , String title
                , String message
                , String oktext
                , String canceltext){
            mCaller    = caller;
            mActorID = actorid;
            mTitle = title;
            mMessage = message;
            mOKText = oktext;
            mCancelText = canceltext;
        }

        /**
         * Does nothing until run has shown the dialog, and also when show failed, since
         * mAlertDialog then stays null.
         */
        public void hide(){
            if(mAlertDialog != null){
                mAlertDialog.cancel();
            }
        }

        @Override
        public void run() {
            mBuilder = new AlertDialog.Builder(SogonSogonActivity.this);

            mBuilder.setTitle(mTitle);
            mBuilder.setMessage(mMessage);
            mBuilder.setCancelable(false);

            if(mOKText.length() > 0) {
                mBuilder.setPositiveButton(mOKText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentConfirmDialogRegister = null;
                        if (mCaller != null) {
                            mCaller.onConfirmDialog(mActorID, which);
                        } else {
                            finish();
                        }
                    }
                });
            }

            if(mCancelText.length() > 0) {
                mBuilder.setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentConfirmDialogRegister = null;
                    }
                });
            }
            // show throws BadTokenException when the activity window is no longer valid; the
            // exception is logged and no dialog appears.
            try {
                mAlertDialog = mBuilder.show();
            }catch(WindowManager.BadTokenException ex){
                Log.e("SogonSogonActivity", "BadTokenException ConfirmDialogRegister.run()");
            }
        }
    }

    /**
     * Cancels the recorded confirm dialog and drops the handle; with no dialog recorded it does
     * nothing.
     */
    public void hideConfirmDialog(){
        if(currentConfirmDialogRegister != null){
            currentConfirmDialogRegister.hide();
            currentConfirmDialogRegister = null;
        }
    }

    /**
     * Shows a single-line text field in an alert and reports the typed text to the caller with the
     * actor id and the button code. The builder is cancelable by default and no cancel listener is
     * set, so dismissing with back reports nothing to the caller.
     */
    class InputDialogRegister implements Runnable {
        private AlertDialog.Builder mBuilder = null;
        private AlertDialog mAlertDialog = null;
        private EditText    mEditText = null;
        private Button      mOKButton = null;

        private String  mTitle = "";
        private String  mMessage = "";
        private String  mText = "";
        private int     mMaxLen = 0;

        private IForm mCaller = null;
        private int     mActorID = 0;

        public InputDialogRegister(IForm caller, int actorid, String title, String text, String message, int maxlen){
            mCaller    = caller;
            mActorID = actorid;
            mTitle = title;
            mText = text;
            mMessage = message;
            mMaxLen = maxlen;
        }

        public void hide(){
            if(mAlertDialog != null){
                mAlertDialog.cancel();
            }
        }

        @Override
        public void run() {
            mEditText = new EditText(SogonSogonActivity.this);
            // A limit of 0 or less means no length filter; LengthFilter counts chars, not bytes.
            if(mMaxLen > 0) {
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
            }

            mEditText.setText(mText);
            mEditText.setSingleLine();
            mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            mBuilder = new AlertDialog.Builder(SogonSogonActivity.this);

            mBuilder.setTitle(mTitle);
            mBuilder.setMessage(mMessage);
            mBuilder.setView(mEditText);
            // OK passes BUTTON_POSITIVE (-1) and the text, and unlike Cancel and the Done key it
            // does not clear currentInputDialogRegister.
            mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCaller.onInputDialog(mActorID, which, mEditText.getText().toString());
                }
            });
            mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentInputDialogRegister = null;
                    mCaller.onInputDialog(mActorID, which, mEditText.getText().toString());
                }
            });

            mAlertDialog = mBuilder.show();
            // getButton only returns the button after show has created it, so this lookup must
            // follow show.
            mOKButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            // The Done key clears the handle and clicks OK, so the caller gets the same callback
            // as a tap on OK; returning true stops the default Done handling.
            mEditText.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    boolean handled = false;
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        currentInputDialogRegister = null;
                        mOKButton.performClick();
                        handled = true;
                    }

                    return handled;
                }
            });

        }
    }

    /**
     * Closes any earlier input dialog first, so that only one handle is ever kept, then posts the
     * new dialog to the UI thread.
     */
    public void showInputDialog(IForm caller, int actorid, String title, String text, String message, int maxlen){
        hideInputDialog();

        currentInputDialogRegister = new InputDialogRegister(caller, actorid, title, text, message, maxlen);
        runOnUiThread(currentInputDialogRegister);
    }
    public void hideInputDialog(){
        if(currentInputDialogRegister != null){
            currentInputDialogRegister.hide();
            currentInputDialogRegister = null;
        }
    }

    /**
     * Starts another activity from the UI thread. An nParam of -1 means no "nparam" extra, and
     * sParam stays empty unless the field is set directly, so "sparam" is added only in that case.
     */
    class ActivityRegister implements Runnable {
        private Class<?> mClass = null;
        int nParam = -1;
        String sParam = "";

        public ActivityRegister(Class<?> cls){
            mClass = cls;
        }
        public ActivityRegister(Class<?> cls, int nparam){
            mClass = cls;
            nParam = nparam;
        }
        @Override
        public void run() {
            Output.print("activityregister.run()");
            Intent intent = new Intent(SogonSogonActivity.this, mClass);

            if(nParam != -1)
                intent.putExtra("nparam", nParam);

            if(!sParam.isEmpty())
                intent.putExtra("sparam", sParam);

            startActivity(intent);
        }
    }

    /**
     * The code goes to HelpActivity as the "nparam" extra; a code of -1 cannot be told apart from
     * no code.
     */
    public void showHelpActivity(int code){
        runOnUiThread(new ActivityRegister(HelpActivity.class, code));
    }
    public void showTermsActivity(){
        runOnUiThread(new ActivityRegister(TermsActivity.class));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // IME_ACTION_SEND is 4 and the test is a bitwise AND, so any action with that bit set also
        // sends: DONE (6) passes since 6 & 4 = 4, while GO (2) gives 0 and does not.
        if (v == mChatEdit && (actionId & EditorInfo.IME_ACTION_SEND) > 0 ){
            onClick(mSendButton);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Sends the field text: with chat disabled it goes to the note form; otherwise a '#' line
        // that the command processor accepts is consumed, and anything else is filtered and sent
        // as chat.
        if(v == mSendButton){

            String text = mChatEdit.getText().toString();

            // 아무것도 하지 않으면 리턴해준다.
            if(text.length() < 1) return;

            if(ChatForm.instance.enable == false){

                NoteForm.instance.acceptText(text);
                mChatEdit.setText("");

            }else {

                String[] params = ParseUtil.getTokens(text, " ");

                // Commands are tried only for text starting with '#'. An accepted command leaves
                // the field as typed, while a rejected one falls through and is sent as ordinary
                // chat.
                if (params.length > 0 && text.charAt(0) == '#' && Command.instance.processCommand(params)) {
                } else {
                    // 금지어 검사.
                    text = StringKorean.removeBadChar(text);
                    // Text that the filter reduces to nothing clears the field and is not sent.
                    if (text.length() < 1) {
                        mChatEdit.setText("");
                    } else {

                        GameScreen.instance.sendSay(text);

                        // #으로 시작하는 명령어를 입력하면 # 이 첫글자로 다시 들어가도록....
                        if (text.charAt(0) == '#') {
                            setChatEditText("#");
                        } else if (text.charAt(0) == '%') {
                            setChatEditText("%");
                        } else {
                            mChatEdit.setText("");
                        }
                    }
                }
            }
        }
    }

    /*
        EditTextEx.OnLayoutListener
     */
    @Override
    public void onLayoutHandler(boolean changed, int left, int top, int right, int bottom) {
    }

    /*
        EditTextEx.OnKeyPreImeListener
     */

    @Override
    public boolean onKeyPreImeHandler(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back pressed while the chat field has focus closes chat mode through the app and is
        // consumed, so the input method does not handle it; other keys pass through.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            SogonSogonApp.instance.setChatMode(null, false, "");
            handled = true;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Within 4 s of a purchase launch (payWait), back only shows the wait toast. Otherwise a
        // first press, or one 2000 ms or more after the last, records the time and shows the quit
        // toast, and a second press 300 to 1999 ms later exits. Presses under 300 ms apart are
        // ignored: presses at t=0 and t=100 do nothing, t=900 exits, and a press at t=2500 starts
        // the window again.
        long cTime = System.currentTimeMillis();
        long dTime = cTime - mBackPressedTime;

        if(payWait > 0 && cTime-payWait < 4*1000 ){

            showToast(getText(R.string.waitPurchase).toString());

        }else if(mBackPressedTime == 0 || dTime >= 2000) {
            mBackPressedTime = cTime;

            showToast(getString(R.string.quit));

        }else if(dTime >= 300 && dTime < 2000){
            // 2초 이내에 두번터치해서 종료해준다.
            super.onBackPressed();
            // BACK 이동시 0으로 초기화 시켜 더이상 BACK KEY가 동작 안하게 한다.
            mBackPressedTime = 0;

        }
    }

	@Override
    public void onCreate (Bundle savedInstanceState) {
        Log.d("SogonSogonActivity", "onCreate ()");
        super.onCreate(savedInstanceState);

        // The billing module is created first, since its callbacks may use bm and the other fields
        // set below.
        bm = new BillingModule(this, this);

        m_context = getApplicationContext();

        accountManager = AccountManager.get(this);
        authPref = new AuthPref(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer    = false;
        config.useCompass          = false;
        config.useGyroscope        = false;
        config.useRotationVectorSensor = false;

        config.useWakelock          = true;
        config.useGL30              = false;

        // Get the width and height of the screen in pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );
        widthPixels = displaymetrics.widthPixels;
        heightPixels = displaymetrics.heightPixels;
        // The UserPref instance is created before UserPref.instance is read for orientation.
        new UserPref();
        // In portrait the metrics are swapped: a display reporting 2340x1080 gives the game
        // 1080x2340.
        if(!UserPref.instance.landscape ){
            widthPixels = displaymetrics.heightPixels;
            heightPixels = displaymetrics.widthPixels;
        }

        mMainLayout = new FrameLayout(m_context);

        mGameLayout = new LinearLayout(m_context);
        mGameLayout.setBackgroundColor(Color.BLACK);
        mGameLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        mGameLayout.setVisibility(View.VISIBLE);

        System.out.println("init SogonSogonApp()");
        // initializeForView builds the libGDX surface for the game, which is then added at exactly
        // widthPixels x heightPixels.
        mGameView = initializeForView( new SogonSogonApp(widthPixels, heightPixels), config );
        // A transparent background lets the black layout behind show wherever the surface does not
        // draw.
        mGameView.setBackgroundColor(0);
        System.out.println("finish SogonSogonApp().create");
        mGameLayout.addView(mGameView, widthPixels, heightPixels);

        mGameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mMainLayout.addView(mGameLayout);

        mChatLayout = new LinearLayout(m_context);
        mChatLayout.setBackgroundColor(android.graphics.Color.LTGRAY);
        mChatLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        mChatLayout.setVisibility(View.INVISIBLE);

        mChatEdit = new EditTextEx(m_context);
        mChatEdit.setSingleLine();
        mChatEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mChatEdit.setImeActionLabel("SEND", EditorInfo.IME_ACTION_SEND);
        mChatEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mChatEdit.setOnEditorActionListener(this);
        mChatEdit.setOnKeyPreImeListener(this);
        mChatEdit.setOnLayoutListener(this);
        {
            // The send button is 200 px wide, or 320 px once the width reaches 1500, and the field
            // takes the rest: 1920 gives 1600 and 320, and 1280 gives 1080 and 200.
            int widthSend = 200;
            if (widthPixels >= 1500) widthSend = 320;
            mChatEdit.setLayoutParams(new LinearLayout.LayoutParams(widthPixels - widthSend, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

            mChatLayout.addView(mChatEdit);

            mSendButton = new Button(m_context);
            mSendButton.setText("SEND");
            mSendButton.setOnClickListener(this);
            mSendButton.setLayoutParams(new LinearLayout.LayoutParams(widthSend, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

            mChatLayout.addView(mSendButton);

            // Bottom gravity, and being added after the game layout, places the chat bar over the
            // bottom of the game view.
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mChatLayout.setLayoutParams(layoutparams);

            mMainLayout.addView(mChatLayout);
        }
        // The signature hash has to be ready before any purchase can reach onSuccess.
        setupSign();
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", myUnityListener);
        setContentView(mMainLayout);

        // The loading dialog stays up until stopLoading is called.
        showLoading("Loading... Please wait.");
    }

    /**
     * Each call overwrites dialog, so stopLoading dismisses only the most recent loading dialog.
     */
    public void showLoading(String text){
	    dialog = ProgressDialog.show(SogonSogonActivity.this, "", text, true);
    }

    public void stopLoading() {
    	if( dialog != null )
    		dialog.dismiss();
    }

    /**
     * Shows a progress dialog in onPreExecute, returns 0 from the background step and dismisses
     * the dialog in onPostExecute; the context given must be able to host a dialog.
     */
    private class SomeTask extends AsyncTask<Void, Void, Integer> {
		private ProgressDialog Dialog;
		
		public SomeTask( Context context ) {
			Dialog = new ProgressDialog( context );
		}
		@Override
	    protected void onPreExecute() {
	    	Dialog.setMessage("Doing something...");
	    	Dialog.show(); // 프로그레스 대화 상자를 보여준다.
	    }	
		@Override
		protected Integer doInBackground(Void... params) {
			return new Integer(0); // 결과값을 리턴한다.
		}
		
		@Override
		protected void onPostExecute( Integer result ) {
			int i = result.intValue();
			Dialog.dismiss(); // 프로그래스 다이얼로그 제거
		}
	}

	private SomeTask sometask = null; 	
	private ProgressDialog dialog = null;

	/**
	 * Callable from any thread: it posts the show or hide runnable, and stores initText only when
	 * opening.
	 */
	public void setChatMode(boolean chatmode, String initText){
        if (chatmode) {
            mChatInitText = initText;
            runOnUiThread(mRunnableShowChatIME);
        } else {
            runOnUiThread(mRunnableHideChatIME);
        }
	}

	@Override
    protected void onDestroy() {
		Log.d("SogonSogonActivity", "onDestroy ()");
		super.onDestroy ();

		// The billing module is disposed once and set to null, so a repeated destroy skips it.
		if( bm != null){
			bm.dispose();
			bm = null;
		}
		
		accountManager = null;
		authPref = null;
	}
	
	/**
	 * Writes the full stack trace of an uncaught exception to the log under SOGON_UCE, then hands
	 * the exception to the handler passed in, so the normal crash handling still runs; that
	 * handler must not be null.
	 */
	public class MyUncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	     private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
	     
	     public MyUncaughtExceptionHandler(Context context, ContentResolver contentResolver,
	           Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
	        {
	        mDefaultUncaughtExceptionHandler = uncaughtExceptionHandler;
	     }
	 
	     @Override
	     public void uncaughtException(Thread _thread, Throwable _throwable)
	        {
			Writer result = new StringWriter();
	        PrintWriter printWriter = new PrintWriter(result);
	        _throwable.printStackTrace(printWriter);
	        String stacktrace = result.toString();
	        printWriter.close();

            android.util.Log.e("SOGON_UCE", "stacktrace : " + stacktrace);
	     
	         mDefaultUncaughtExceptionHandler.uncaughtException(_thread, _throwable);
	     }
	 }

	public void runMarket(final String packageName){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivityForResult(i, 0);
                timer.cancel();
            }
        }, 250);
    }

    public boolean runGooglePlayService(){
        // Reports true without any check.
        return true;
    }

    /**
     * Trims the name and asks PackageManager for it; NameNotFoundException means the package is
     * not installed.
     */
    public boolean isInstalledApp(String packageName)
    {
        boolean isInstall = false;

        try
        {
            getPackageManager().getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA);
            isInstall = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            isInstall = false;
        }

        return isInstall;
    }

    private AuthPref authPref = null;
    public String googleID = "";
    private AccountManager accountManager = null;

    /**
     * Passed to getAuthToken with the "oauth2:" prefix as the token type.
     */
    private final String SCOPE = "https://www.googleapis.com/auth/userinfo.email";

    private String wantPermissionAccount = Manifest.permission.GET_ACCOUNTS;
    private String wantPermissionStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        boolean handled = false;

        // AUTHORIZATION_CODE returns after the user answered the consent screen, so the token is
        // requested again. ACCOUNT_CODE brings the chosen account name, which is stored, and its
        // old token is dropped before a new request. Results that are not OK, and other codes, go
        // to the superclass.
        if(resultCode == Activity.RESULT_OK && (requestCode == AUTHORIZATION_CODE)) {
            System.out.println("auth_onactivityresult 1731");

            requestToken();
            handled = true;
        } else if (resultCode == Activity.RESULT_OK && requestCode == ACCOUNT_CODE) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            System.out.println("auth_onactivityresult : "+accountName);

            invalidateToken(accountName);
            requestToken();

            handled = true;
        }

        if(handled == false)
        	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has three outcomes: a toast on platforms older than API 14, a permission request with no
     * chooser, or the Google account chooser, whose result arrives under ACCOUNT_CODE.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void chooseAccount() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            showToast(getString( R.string.txt_oldversion));
        }else if (Permissions.checkPermission(m_context, wantPermissionAccount) == false) {
            Permissions.requestPermission(this, wantPermissionAccount);
        } else {
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(intent, ACCOUNT_CODE);
        }
    }

    /**
     * Looks up the stored user among the device's Google accounts. getAuthToken answers through
     * OnTokenAcquired, which runs on the main thread because no handler is given; when no account
     * matches, only a toast is shown.
     */
    private void requestToken() {
        Account userAccount = null;
        String user = authPref.getUser();
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(user)) {
                userAccount = account;
                break;
            }
        }

        if (userAccount != null) {
            accountManager.getAuthToken(userAccount, "oauth2:" + SCOPE, null, this, new OnTokenAcquired(), null);
        } else {
            showToast("No Google ID found.");
        }
    }

    /**
     * The user is saved first, then the old token is invalidated and cleared, so getGoogleID
     * treats the login as incomplete until OnTokenAcquired stores a new token.
     */
    private void invalidateToken(String username) {
        authPref.setUser(username);
        accountManager.invalidateAuthToken("com.google", authPref.getToken());
        authPref.setToken(null);
    }

    /**
     * A KEY_INTENT in the result means the user must still grant access, and that screen returns
     * as AUTHORIZATION_CODE; otherwise the token is stored and googleID refreshed. Any exception,
     * such as a cancel or an auth failure, is logged and nothing is stored.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();
                Intent launch = (Intent) bundle.get(AccountManager.KEY_INTENT);

                if (launch != null) {
                    startActivityForResult(launch, AUTHORIZATION_CODE);
                } else {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    authPref.setToken(token);
                    googleID = authPref.getUser();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain account and token pair returned by getGoogleID, both empty by default.
     */
    public class StringString {
	public String account = "";
	public String token = "";
    }

    /**
     * While no user or token is stored, returns an empty account and token and starts account
     * selection. The stored values come back only once both exist.
     */
    public StringString getGoogleID() {
        StringString result = new StringString();

        if (authPref.getUser() == null || authPref.getToken() == null) {
            chooseAccount();
        } else {
            // Also caches the stored pair in googleID and googleToken for direct reads.
            googleID = authPref.getUser();
            googleToken = authPref.getToken();
	    result.account = googleID;
	    result.token = googleToken;
        }

	return result;
    }

    public String googleToken = "";

    /**
     * Mediation ordinal, incremented on each showUnityAds_ call.
     */
    int ordinal = 0;

    String interstitialPlacementId = "morestar";
    String onlinePlacementId = "1stpromotion";
    String rewardedPlacementId = "rewardedVideo";

    final MyUnity myUnityListener = new MyUnity();
    /**
     * Only a COMPLETED finish is reported, sending "placement:state" to the server, for example
     * "rewardedVideo:COMPLETED"; skipped or failed ads send nothing.
     */
    private class MyUnity implements IUnityAdsListener{

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if(finishState == UnityAds.FinishState.COMPLETED){
                Log.d("onAdFinished", s + ':' + finishState);
                if( NetUtil.instance != null )
                    NetUtil.instance.sendSIMPLE("V2MSGETV", (s + ':' + finishState) );
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }


    public void showUnityAds_(String zoneId) {
        // Player and mediation metadata are committed before the ad is shown, so they apply to
        // this impression.
        PlayerMetaData playerMetaData = new PlayerMetaData(this);
        playerMetaData.setServerId("morestarv");
        playerMetaData.commit();

        MediationMetaData ordinalMetaData = new MediationMetaData(this);
        ordinalMetaData.setOrdinal(ordinal++);
        ordinalMetaData.commit();

        final Timer timer = new Timer();
        // The rewarded placement is shown after 250 ms from a Timer thread, with no readiness
        // check; the timer cancels itself after that single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UnityAds.show(SogonSogonActivity.this, rewardedPlacementId);
                timer.cancel();
            }
        }, 250);
    }

    public void showUnityAds(String zoneId) {
        // Shows the "morestar" placement only when an ad is ready; otherwise the call does
        // nothing.
        if(UnityAds.isReady()){
            UnityAds.show(this, "morestar");
        }
    }


    /**
     * bm is created in onCreate and set to null in onDestroy. skus maps product id to details, and
     * payWait holds the time of the last purchase launch, read by onBackPressed.
     */
    BillingModule bm = null;
    ArrayMap<String, SkuDetails> skus = new ArrayMap<>();
    long payWait = 0;

    @Override
    public void onBillingModulesIsReady(List<SkuDetails> listSku) {
        // A null list leaves skus unchanged; a repeated product id replaces the earlier entry.
        if(listSku == null ) {
            Log.d("iap3", "sogon_iap3_activity.onBillingModulesIsReady sku is null");
        }else {
            for (SkuDetails sku : listSku) {
                Log.d("iap3", "sogon_iap3_activity.onBillingModulesIsReady sku : " + sku.toString());

                skus.put(sku.getSku(), sku);
            }
        }
    }

    @Override
    public void onSuccess(Purchase purchase) {
        Log.d("iap3", "sogon_iap3_activity.onSuccess : " + purchase.getOrderId());

        // Sends the purchase signature, the original JSON as platform-default bytes, and the
        // signature hash to the server.
        NetUtil.instance.sendBillFinal4(purchase.getSignature(), purchase.getOriginalJson().getBytes(), mHashCode);
    }

    @Override
    public void onFailure(int errorCode) {
        Log.d("iap3", "sogon_iap3_activity.onFailure error : " + errorCode);

            // 7 : ITEM_ALREADY_OWNED
            if(errorCode == 7){
                NetUtil.instance.sendBillLog("ALREADY_OWNED");
            }else {
                NetUtil.instance.sendBillLog("ONFAIL "+errorCode);
                String fmt = getText(R.string.formatResultPurchaseCancel).toString();
                showToast(String.format(fmt, errorCode));
            }
    }

    final String SKU_STAR10 = "star10";
    final String SKU_STAR20 = "star20";
    final String SKU_STAR50 = "star50";
    final String SKU_STAR100 = "star100";
    final String SKU_STAR500 = "star500";

    @Override
    public void onInit(int error) {
        // 0 : OK
        if(error == 0){
            // Requests details for star10, star50, star100 and star500; star20 is declared but not
            // requested, so buyStar("star20") finds no entry and shows the NO SKUS message.
            ArrayList<String> listSku = new ArrayList<>();
            listSku.add(SKU_STAR10);
            listSku.add(SKU_STAR50);
            listSku.add(SKU_STAR100);
            listSku.add(SKU_STAR500);

            bm.asyncGetReadyToBuy(listSku);
        }else{
            Log.d("iap3", "sogon_iap3_activity.onInit error : " + error);
        }
    }

    /**
     * Returns true only when the purchase flow was launched; an empty map or an unknown product id
     * shows a toast and returns false. payWait is set before the launch, so back presses are held
     * for 4 s.
     */
    public boolean buyStar(String productId, String paylod){
        boolean result = false;
        if(skus.isEmpty()){
            showToast("Not available (NO SKUS)");
        }else {
            SkuDetails sku = skus.get(productId);
            if(sku == null ){
                showToast(String.format("Not available (NO SKUS : %s)", productId));
            }else {
                payWait = System.currentTimeMillis();
                bm.asyncLaunchFlow(sku);
                result = true;
            }
        }

        return result;
    }
}
