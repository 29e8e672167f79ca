/*
 * Hosts the Unity player as the app's main activity and gives game scripts helpers through the
 * static Instance() handle and static methods. onCreate shuts down any leftover player, stores
 * this activity in static fields, keeps the screen on, loads system properties, builds the spinner
 * dialog, resolves storage paths, and reads alarm and contents-file extras from the launch intent.
 * Intents that arrive later go to onNewIntent, which either sends an alarm message into Unity or
 * hands the intent to the Firebase forwarding service. The UI helpers post their work to the UI
 * thread of UnityPlayer.currentActivity, so they can be called from non-UI threads.
 */
package com.norvilix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class UnityAndroidManager extends UnityPlayerActivity
{
    private static final String TAG = UnityAndroidManager.class.getSimpleName();
    private static final boolean _DEBUG = true;

    /**
     * Set to the newest instance in onCreate and never cleared here, so Instance() returns the
     * most recently created activity, or null before any onCreate.
     */
    private static UnityAndroidManager mSingleton;
    private static Activity mActivity;

    private static String _UnityInterpreter = "AOSInterpreter";

    public static UnityAndroidManager Instance() { return mSingleton; }

    /**
     * Built by createSpinner during initialize() and reused by showSpinner, which skips all work
     * while it is still null.
     */
    private ProgressDialog mSpinner;


    private AssetManager mAssetManager = null;
    public AssetManager getAssetManager() { return mAssetManager; }

    private String mApkFilePath;
    private String mSysFilePath;
    private File mFilesDir;
    private String mExternalDir;
    /**
     * Stays false unless external storage reports MEDIA_MOUNTED during initialize(); mExternalDir
     * is assigned only when this is true.
     */
    private boolean mExternalAvailable = false;

    private AlertDialog mAlertDialog;

    @Override protected void onCreate(Bundle bundle)
    {
        // mUnityPlayer is the player field inherited from UnityPlayerActivity; any player left
        // from an earlier instance is quit and dropped before super.onCreate sets up this one.
        if(mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(bundle);

        // The static handles are assigned after super.onCreate, so a caller reaching the activity
        // through Instance() gets one whose player is already set up.
        mSingleton = this;
        mActivity = this;

        // Keeps the display awake for as long as this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //	system property Load
        SystemProperty.LoadProperty(this);

        mAssetManager = getAssets();
        initialize();

        //in case - alarm
        CheckLocalNotification();
        // Like CheckLocalNotification above, this reads getIntent(), the launching intent; intents
        // delivered later go to onNewIntent and leave _isCall, _contentsId and mArContentsFileName
        // unchanged.
        getIntentInformation();

        if (_DEBUG)
            Log.i(TAG, "onCreate!!");
    }

    @Override protected void onNewIntent (Intent _intent)
    {
        // An intent whose "alarm" extra is true counts as a local-notification tap; any other
        // intent, including one without the extra, is treated as a push message.
        boolean isAlarm = _intent.getBooleanExtra("alarm", false);
        if (isAlarm)
        {
            ProcessAlarm(_intent);
            if(_DEBUG) Log.i(TAG, "NotificationAction!!");
        }
        else
        {
            // The intent is readdressed to Firebase's MessageForwardingService with the RECEIVE
            // action, keeping all its extras and its data URI, so the messaging library can
            // process the notification that reopened the activity.
            Intent forwardMessage = new Intent(this, MessageForwardingService.class);
            forwardMessage.setAction("com.google.android.c2dm.intent.RECEIVE");
            forwardMessage.putExtras(_intent);
            forwardMessage.setData(_intent.getData());
            startService(forwardMessage);
            if(_DEBUG) Log.i(TAG, "MessageForwardingService!!");
        }

        if (_DEBUG)
            Log.i(TAG, "onNewIntent!!");
    }

    /* **********************************************************************************************
    *  Local Notification
    * ***********************************************************************************************/
    private void ProcessAlarm(Intent intent)
    {
        // The intent names the target GameObject, its handler method and the argument;
        // UnitySendMessage calls that method with actionId as its string parameter, and any
        // missing extra arrives as null.
        String gameObject = intent.getStringExtra("gameObject");
        String method = intent.getStringExtra("handlerMethod");
        final String actionId = intent.getStringExtra("actionId");

        UnityPlayer.UnitySendMessage(gameObject, method, actionId);
    }

    /**
     * _isCall and _contentsId describe the launch intent only; CheckLocalNotification sets them in
     * onCreate and isCall() and getContentsId() expose them.
     */
    private boolean _isCall = false;
    public String getContentsId() { return _contentsId; }
    private String _contentsId;

    public boolean isCall() {
        return _isCall;
    }

    void CheckLocalNotification() {
        // Reset first so that a launch without the alarm extra reports false; _contentsId keeps
        // its previous value, which is null on a fresh instance.
        _isCall = false;

        Intent intent = getIntent();
        boolean isAlarm = intent.getBooleanExtra("alarm", false);
        if (isAlarm)
        {
            String actionId = getIntent().getStringExtra("actionId");

            _isCall = true;
            _contentsId = actionId;
        }

        if (_DEBUG)
            Log.i(TAG, "CheckLocalNotification!!: " + _isCall + ", contentsId: " + _contentsId);
    }

    /* **********************************************************************************************
    *  Differ activity
    * ***********************************************************************************************/
    private String mArContentsFileName = "";
    private final static String AR_CONTENTS_FILE_NAME = "ContentsFileName";
    private void getIntentInformation()
    {
        // Becomes null when the launch intent lacks the extra, replacing the field's empty-string
        // default.
        mArContentsFileName = getIntent().getStringExtra(AR_CONTENTS_FILE_NAME);
    }

    public String getArContentsFileName()
    {
        return mArContentsFileName;
    }

    // Spinner stuff.
    private ProgressDialog mProgressDialog;
    /**
     * Ids for onCreateDialog; only DIALOG_WAITING_PROGRESS has a case there, so
     * DIALOG_SYSTEM_MESSAGE yields null.
     */
    private final static int DIALOG_WAITING_PROGRESS = 1;
    private final static int DIALOG_SYSTEM_MESSAGE = 2;

    //	create spinner
    private void createSpinner()
    {
        // Uses UnityPlayer.currentActivity as the dialog context and the SystemProperty message as
        // it is at creation time; showSpinner can replace the message later.
        mSpinner = new ProgressDialog(UnityPlayer.currentActivity);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSpinner.setMessage(SystemProperty._progress_message);
    }

    /**
     * Called once from onCreate; any exception while resolving paths is rethrown unchecked, which
     * aborts creation of the activity.
     */
    private void initialize()
    {
        //	Android system information
        SystemProperty.LoadProperty(this);

        // Spinner
        createSpinner();

        //	파일 저장 경로
        // System path
        try {
            // APK file path
            mApkFilePath = getPackageResourcePath();
            // getFilesDir() is the app's private internal storage directory.
            mSysFilePath = getFilesDir().getAbsolutePath();
            Log.d(getClass().getName(), "apk file path: " + mApkFilePath);
            Log.d(getClass().getName(), "sys file path: " + mSysFilePath);

            // Internal files dir
            mFilesDir = this.getFileStreamPath("aaa").getParentFile();
            // mFilesDir above is the parent of a stream path built from a placeholder name, which
            // is the same private files directory as mSysFilePath.
            Log.d(getClass().getName(), "files dir: " + mFilesDir);

            // External files dir
            mExternalAvailable  = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            // The external path is assembled by hand as <storage
            // root>/Android/data/<package>/files/, with a trailing slash so file names can be
            // appended directly.
            if(mExternalAvailable) {
                mExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/";
                Log.d(getClass().getName(), "external dir: " + mExternalDir);
            } else {
                Log.d(getClass().getName(), "SD card not available or not writable");
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /* **********************************************************************************************
    *
    * 단축아이콘
    *
    * **********************************************************************************************/
    public boolean isExistShortcutIcon()
    {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        String shortcut = prefs.getString("shortcut", "");
        // Any non-empty value stored under "shortcut" in the "pref" file counts as present;
        // createShortcutIcon stores "exist" there after sending its broadcast.
        return (shortcut.isEmpty() == false);
    }

    /*
    아이콘 생성
     */
    public void createShortcutIcon(boolean isLobby)
    {
        final String UNIQUEKEY = "shortcut";
        SharedPreferences prefs = getSharedPreferences("pref", UnityAndroidManager.MODE_PRIVATE);
        String shortcut = prefs.getString(UNIQUEKEY, "");

        // Installs the shortcut at most once, and only when called with isLobby true; the
        // preference flag is written whether or not the launcher acted on the broadcast.
        if(shortcut.isEmpty() && isLobby == true) {
            String shortcutTitle = UXUtil.getAppDisplayName(this);
            BitmapDrawable iconBitmapDrawable = (BitmapDrawable)UXUtil.getAppDisplayIcon(this);

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut relaunches this same activity class as a launcher entry.
            shortcutIntent.setClassName(this, getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent();
            intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME, shortcutTitle);
            intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_ICON,iconBitmapDrawable.getBitmap());
            // duplicate=false asks the launcher not to add a second copy of a shortcut that is
            // already there.
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(UNIQUEKEY, "exist");
            // commit() writes synchronously, so the flag is on disk before this method returns.
            editor.commit();
        }
    }

    /**
     * Process Spinner
     * @param message Spinner message, ignored when null or empty
     * @param show true to show the spinner, false to dismiss it
     */
    public void showSpinner(final String message, final boolean show) {
        // Dialog calls must run on the UI thread; mSpinner is read when the runnable runs, and an
        // empty or null message keeps the current text.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSpinner != null) {
                    if (message != null && !message.isEmpty())
                        mSpinner.setMessage(message);
                    if (show) {
                        mSpinner.show();
                    } else {
                        mSpinner.dismiss();
                    }
                }
            }
        });
    }

    /**
     *
     * @param message Toast message
     * @param length Display time, such as Toast.LENGTH_SHORT
     */
    public static void showToast(final String message, final int length) {
        // Static, so Unity can call it without Instance(); it only needs
        // UnityPlayer.currentActivity to be set.
        final android.app.Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(unityActivity, message, length);
                // Centers the toast on screen instead of using the default bottom position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    /**
     * Show toast message
     * @param msg Toast message
     **/
    public void showToastMessage(final String msg)
    {
        // Like showToast but with the default position and a fixed LENGTH_SHORT duration.
        final android.app.Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(unityActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /* ***************************************************************************************
     *  Device serial, falls back to Build.SERIAL
     * ***************************************************************************************/
    public static String getSerial()
    {
        // From API 26, Build.getSerial() throws SecurityException without phone-state permission;
        // the exception is printed and Build.SERIAL is returned instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return Build.SERIAL;
    }

    /* **********************************************************************************************
     *
     * 메일
     * * **********************************************************************************************/
    public static void sendMail(String subject, String text, String title, String[] recipients)
    {
        // Builds an ACTION_SEND text/plain intent with the recipients, subject and body, and shows
        // a chooser titled by title; the catch branch builds and starts the same chooser again.
        Activity target = UnityPlayer.currentActivity;
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            target.startActivity(Intent.createChooser(emailIntent, title));
        }catch (Exception e){
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            target.startActivity(Intent.createChooser(emailIntent, title));
        }
    }


    private void killProcess(){
        // Ends the app's own process; restart calls this after starting the relaunch intent.
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    public void restart()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_DEBUG)
                    Log.i(TAG, "restart:" + getPackageName());
                // The package's launcher intent with NEW_TASK and CLEAR_TOP is started before this
                // process is killed, so the app comes back as a fresh process.
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                killProcess();
            }
        });
    }

    /* **********************************************************************************************
     * Back Key override
     * ***********************************************************************************************/

    @Override
    public void onBackPressed() {
    }

    /* **********************************************************************************************
     * Key Event
     * ***********************************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Logged unconditionally, unlike the _DEBUG-guarded lifecycle logs; handling of the key is
        // left to the superclass.
        Log.i(TAG, "call onKeyDown keyCode: " + keyCode + ", event: " + event);
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStart()
    {
        // These lifecycle overrides only log under _DEBUG and then defer to UnityPlayerActivity.
        if (_DEBUG)
            Log.i(TAG, "onStart!!");

        super.onStart();
    }

    @Override
    protected void onPause()
    {
        if (_DEBUG)
            Log.i(TAG, "onPause!!");

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (_DEBUG)
            Log.i(TAG, "onResume!!");
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        if (_DEBUG)
            Log.i(TAG, "onDestroy!!");

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Logs every result, then passes it to the superclass unchanged.
        Log.i(TAG, "call onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /* **********************************************************************************************
     *
     * Process Dialog
     *
     * ***********************************************************************************************/
    @Override  protected Dialog onCreateDialog(int id)
    {
        // Hook for the legacy showDialog API: DIALOG_WAITING_PROGRESS builds a non-cancelable
        // spinner with no title and shows it as well as returning it, and any other id returns
        // null.
        switch(id) {
            case DIALOG_WAITING_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage("Processing...");
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
        }
        return null;
    }

    /* **********************************************************************************************
     *
     * Screen Change Event
     *
     * ***********************************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration _config)
    {
        super.onConfigurationChanged(_config);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 포커스 회복, hide
        if(hasFocus) {
            // Applied again each time focus returns, because the system can bring the bars back
            // while dialogs or other windows hold focus.
            hideSystemBar();
        }
    }

    void hideSystemBar() {
        View decor = getWindow().getDecorView();
        if (decor != null) {
            // The existing visibility flags are kept and OR-ed with hide-navigation (API 14+),
            // fullscreen (API 16+) and sticky immersive (API 19+), so bars show only on a swipe
            // and then hide again.
            int flags = decor.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            Log.e("TEST", "hideSystemBar: " + flags);
            decor.setSystemUiVisibility(flags);
        }
    }
}
