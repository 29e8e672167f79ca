/*
 * Reads named string and boolean resources from the host app into public static fields that other
 * classes use for dialog, toast and permission texts. It also offers typed get and set helpers
 * over one private SharedPreferences file. LoadProperty(Context) must run before any other method,
 * because it stores the Context and Resources that every lookup and preference call uses. A
 * missing string resource becomes null, except the app name, which falls back to the package name.
 * A missing boolean resource becomes false and logs a warning.
 */
package com.norvilix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

public class SystemProperty{
	private static final String TAG = SystemProperty.class.getSimpleName();
	 /**
	  * Every preference getter and setter opens this same file, so a value written through one
	  * overload can be read back through the matching one.
	  */
	 private static final String PREF_NAME = "com.norvilix.lib.UnityAndroidManager";
	private static Context _context;
	private static Resources _resource;
	
	/**
	 * This is true only until LoadProperty runs. After that it takes the printDebugLog resource,
	 * or false if that resource is absent.
	 */
	public static boolean _showDebugLog = true;
	
	public static String _packageName;
	public static String _appName;
	public static String _facebookId;
	public static String _googlePlusId;
	public static String _noticeTitle;
	public static String _noticeYes;
	public static String _noticeNo;
	public static String _noticeOk;
	public static String _movieFail;
	public static String _movieQuit;
	public static String _progress_message;
	public static String _retry_message;
	public static String _permission_request;
	public static String _permission_appQuit;
	public static String _permission_setting;
	public static String _permission_close;
	public static String _permission_confirm;
	public static String _permission_granted;
	public static String _permission_denied;
	public static String _permission_reject;
	
	
	/**
	 * Taken from the has_setting_button bool resource, and false when that resource is not
	 * defined.
	 */
	public static boolean _has_setting_button;


	/**
	 * Call this before anything else in the class. Without it, _context and _resource stay null
	 * and every lookup or preference call fails.
	 */
	public static void LoadProperty(Context context)
	{
		
		_context = context;
		_resource = _context.getResources();
		// The no-argument overload can be called again later to re-read every field from the
		// stored Context.
		LoadProperty();
		
	}
	// Android System Property Load (프로퍼티별 타입별로 메소드를 만드셔서 사용하시면되요) 
	public static void LoadProperty() 
	{
		/// System 정보
		_packageName = _context.getPackageName();
		// Only the app name has a fallback. For example, without an app_name string it becomes the
		// package name, while every other missing string below becomes null.
		_appName = getString("app_name", _context.getPackageName());
		_facebookId = getString("app_id");
		_googlePlusId = getString("gplus_app_id");
		// MessageBox의 값들
		_noticeTitle = getString("notice_title");
		_noticeYes = getString("notice_yes");
		_noticeNo = getString("notice_no");
		_noticeOk = getString("notice_ok");
		_movieFail = getString("movie_fail");
		_movieQuit = getString("movie_quit");
		_progress_message = getString("progress_message");
		_retry_message = getString("retry_message");
		
		// Android 권한 체크
		_permission_request = getString("permission_request");
		_permission_appQuit = getString("permission_appQuit");
		_permission_setting = getString("permission_setting");
		_permission_close = getString("permission_close");
		_permission_confirm= getString("permission_confirm");
		_permission_granted = getString("permission_granted");
		_permission_denied = getString("permission_denied");
		_permission_reject = getString("permission_reject");

		// This is read before printDebugLog is called, so the resource value, not the initial
		// true, decides whether the dump below is logged.
		_showDebugLog = getBoolean("printDebugLog", false);
		_has_setting_button = getBoolean("has_setting_button", false);
		printDebugLog();
		
	}
	
	// shared preference Setting
	public static void setAppPreferences(String key, String value) 
	{
		SharedPreferences.Editor editor = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk synchronously before returning, so a read right after sees the
		// value.
		editor.commit();
	}	
	/**
	 * The second argument is the default. It is returned when the key is absent, or when reading
	 * throws, for example a ClassCastException because the key was stored as an int.
	 */
	public static String getAppPreferences(String key, String value) 
	{
		String rt;
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {			
			rt = pref.getString(key, value);
		} catch (Exception e) {
			rt = value;
		}
		return rt;
	}		
	public static void setAppPreferences(String key, int value) 
	{
		SharedPreferences.Editor editor = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}	
	/**
	 * This int overload has the same default and exception behaviour. Reading a key that was
	 * stored as a String throws inside and returns value.
	 */
	public static int getAppPreferences(String key, int value) 
	{
		int rt;
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		try {			
			rt = pref.getInt(key, value);
		} catch (Exception e) {
			rt = value;
		}
		return rt;
	}		
	// Android 리소스에서 값 불러오기
	private static String getString(String name){
		// getIdentifier returns 0 when the host package has no string of that name, and that case
		// maps to null here.
		int id = getResourceId(name, "string");
		if(id != 0){
			return _resource.getString(id);
		}else{
			return null;
		}
		
	}
	private static String getString(String name, String defaultValue){
		int id = getResourceId(name, "string");
		if(id != 0){
			return _resource.getString(id);
		}else{
			return defaultValue;
		}
		
	}
	/**
	 * Unlike the string lookups, a missing bool logs a warning naming the key before the default
	 * is returned.
	 */
	private static boolean getBoolean(String name, boolean defaultValue){
		int id = getResourceId(name, "bool");
		if(id != 0){
			return _resource.getBoolean(id);
		}
		else
		{
			Log.w(TAG, "getBoolean key[" + name + "] is not setup so we decide it to " + defaultValue);
			Log.i(TAG, "set ["+ name +"] value in AndroidSystemProperty.xml");
		}

		return defaultValue;
		
	}
	/**
	 * Resources are looked up by name at run time in the host app's package, so the keys must be
	 * defined in the app itself.
	 */
	private static int getResourceId(String name, String resourceType){
		
		return _resource.getIdentifier(name, resourceType ,_context.getPackageName());
	}
	
	public static void printDebugLog()
	{
		// Nothing is logged unless the printDebugLog resource is true.
		if ( !_showDebugLog ) return;
		// System 정보
		Log.i(TAG, "_packageName = " + _packageName);
		Log.i(TAG, "_appName = " + _appName);
		Log.i(TAG, "_facebookId = " + _facebookId);
		Log.i(TAG, "_googlePlusId = " + _googlePlusId);
		
		Log.i(TAG, "_noticeTitle = " + _noticeTitle);
		Log.i(TAG, "_noticeYes = " + _noticeYes);
		Log.i(TAG, "_noticeNo = " + _noticeNo);
		Log.i(TAG, "_noticeOk = " + _noticeOk);
		
		Log.i(TAG, "_movieFail = " + _movieFail);
		Log.i(TAG, "_movieQuit = " + _movieQuit);
		
		Log.i(TAG, "_progress_message = " + _progress_message);
		Log.i(TAG, "_retry_message = " + _retry_message);
		
		Log.i(TAG, "_permission_request = " + _permission_request);
		Log.i(TAG, "_permission_appQuit = " + _permission_appQuit);
		Log.i(TAG, "_permission_setting = " + _permission_setting);
		Log.i(TAG, "_permission_close = " + _permission_close);
		Log.i(TAG, "_permission_confirm = " + _permission_confirm);
		Log.i(TAG, "_permission_granted = " + _permission_granted);
		Log.i(TAG, "_permission_denied = " + _permission_denied);
		Log.i(TAG, "_permission_reject = " + _permission_reject);
		Log.i(TAG, "_has_setting_button = " + _has_setting_button);
		
	}
}
