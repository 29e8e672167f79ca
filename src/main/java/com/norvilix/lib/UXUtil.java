/*
 * Helpers that ask the package manager about installed and launchable apps, launch an app by its
 * label, and check whether this app's process is running at a given importance.
 * checkIntalledPackage(Context) caches the package manager, all installed packages and all
 * launcher activities in static fields. getAppDisplayName and getAppDisplayIcon fill that cache on
 * first use. The String lookups and openAvailablePackage read the cache directly, so the Context
 * overload must have run before them.
 */
package com.norvilix.lib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;

import java.util.List;

public class UXUtil
{
	private static final String TAG = "UXUtil";
	public static String mMockDeviceID=null;
	public static AssetManager mAssetManager=null;
	/**
	 * Filled by checkIntalledPackage(Context) with every installed package, queried with flags 0.
	 */
	public static List<PackageInfo> mAllPackageInfo=null;
	/**
	 * Activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, meaning the entries a home screen
	 * would list.
	 */
	public static List<ResolveInfo> mPossiblePackageInfo=null;
	public static PackageManager mPackageManager=null;


	/**
	 * Each call replaces all three cached fields with fresh queries. The cache is refreshed only
	 * through this method.
	 */
	public static void checkIntalledPackage(Context context)
	{
		mPackageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mAllPackageInfo = mPackageManager.getInstalledPackages(0);
		mPossiblePackageInfo = mPackageManager.queryIntentActivities(mainIntent, 0);
	
	}
	public static ApplicationInfo getApplicationInfo( Context context )
	{
		return context.getApplicationInfo();
	}

	public static String getAppDisplayName( Context context )
	{
		try
		{
			// Lazy fill. Once cached, the list is reused without being queried again.
			if ( mPossiblePackageInfo == null )
			{
				checkIntalledPackage(context);
			}

			for ( int i = 0; i < mPossiblePackageInfo.size(); i++ )
			{
				// Finds the first launcher entry belonging to this app and returns its application
				// label. It returns null if the app has no launcher activity or if any step
				// throws.
				if ( context.getPackageName().equals(mPossiblePackageInfo.get(i).activityInfo.applicationInfo.packageName ) )
				{
					return mPossiblePackageInfo.get(i).activityInfo.applicationInfo.loadLabel(mPackageManager).toString();
				}
			}

		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Uses the same lookup as getAppDisplayName but returns the application icon, or null.
	 */
	public static Drawable getAppDisplayIcon( Context context )
	{
		try
		{
			if ( mPossiblePackageInfo == null )
			{
				checkIntalledPackage(context);
			}

			for ( int i = 0; i < mPossiblePackageInfo.size(); i++ )
			{
				if ( context.getPackageName().equals(mPossiblePackageInfo.get(i).activityInfo.applicationInfo.packageName ) )
				{
					return mPossiblePackageInfo.get(i).activityInfo.applicationInfo.loadIcon(mPackageManager);
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}
	  public static String getAppPackageName(Context context) 
	      { 
	            return context.getPackageName(); 
	      } 


	                            
	/**
	 * An exact package-name match against mAllPackageInfo. This requires
	 * checkIntalledPackage(Context) first, because the list is null until then.
	 */
	public static boolean checkIntalledPackage(String packagename)
	{
		for ( int i = 0; i < mAllPackageInfo.size(); i++ )
		{
			if ( packagename.equals(mAllPackageInfo.get(i).packageName) )
			{
				return true;
	    	}

	    }

	    return false;
	}

	/**
	 * Compares the launcher activity's label, not the package name, using a case-sensitive exact
	 * match. For example, "Maps" does not match "maps".
	 */
	public static boolean checkAvailablePackage(String appname)
	{
		for ( int i = 0; i < mPossiblePackageInfo.size(); i++ )
		{
		    if (appname.equals(mPossiblePackageInfo.get(i).activityInfo.loadLabel(mPackageManager).toString()))
		            {
		           	return true;
		            }
		}
		return false;
	}
	public static boolean openAvailablePackage(Context context, String appname)
	{
		for ( int i = 0; i < mPossiblePackageInfo.size(); i++ )
		{
		   ResolveInfo res = mPossiblePackageInfo.get(i);
		   if (appname.equals(res.activityInfo.loadLabel(mPackageManager).toString()))
		   {
			   Intent intent = new Intent() ;
		       intent.setAction(Intent.ACTION_MAIN) ;
		       intent.addCategory(Intent.CATEGORY_LAUNCHER) ;
		       // NEW_TASK lets a non-activity Context start the launch, and RESET_TASK_IF_NEEDED
		       // brings an existing task to its front state.
		       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) ;
		       // Targets the exact launcher activity that matched the label, by package and class
		       // name.
		       ComponentName cName = new ComponentName(res.activityInfo.applicationInfo.packageName,res.activityInfo.name) ;
		       intent.setComponent(cName) ;
		       context.startActivity(intent) ;
		       return true;
		   }
		}
		return false;
	}  
	// a negative importance matches any
	static boolean isRunningApp(Context context, int importance)
	{
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
	    for (int i = 0; i < procInfos.size(); i++)
	    {        
				if ((importance < 0 || (procInfos.get(i).importance == importance)) && procInfos.get(i).processName.equalsIgnoreCase(context.getPackageName()))
				{
            return true;
        }
	    }	 		
	    return false;
	} 
	public static boolean isRunningApp( Context context )
	{
	    // True only when this app's main process reports IMPORTANCE_FOREGROUND.
	    return isRunningApp(context, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}	
	public static boolean isBackgroundgApp( Context context )
	{
	    // True only when the importance is exactly IMPORTANCE_BACKGROUND, not any other
	    // non-foreground level.
	    return isRunningApp(context, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
	}
	public static boolean isBackRunApp( Context context )
	{
	    // A negative importance skips the importance test, so any running process with this
	    // package name counts.
	    return isRunningApp(context, -1);
	}	 
		
	/**
	 * Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is released at once, so
	 * nothing stays held afterwards, and the WAKE_LOCK permission is required.
	 */
	void screenWakeUp(Context context){ 
	    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock lock = pm.newWakeLock (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FXMANIA");
	    lock.acquire();
	    lock.release(); 
	}	
}
