/*
 * Holds process-wide state for the app: the analytics tracker, the device id and a running flag,
 * plus helpers other screens call. The device id is loaded from My_SharedPreference or, on first
 * use, derived from hardware and Android identifiers and saved back, so later calls return the
 * same value. Network and server checks report reachability as booleans. closeApp prunes cache
 * files older than three days, clears the running flag, starts a thread that kills the process
 * once it drops to background, then finishes the calling activity.
 */
package com.telvimex.home_mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.Util.Logging;
import com.telvimex.Util.My_OkHttp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class My_Application extends Application
{
    private static final String TAG = My_Application.class.getSimpleName();
    private Tracker mTracker;

    /**
     * Days a cache file may age before closeApp deletes it.
     */
    private static final int CLEAR_CACHE_DAY_TERM = 3;//캐시 삭제기간 3일

    /**
     * Exact body, compared ignoring case, that checkServer expects back from the server.
     */
    private static String CHECK_SERVER_READ_TAG    = "check_server";
    private static String DEVICE_ID = null;

    /**
     * Public as well as wrapped by the static accessors below, so either path changes the same
     * flag.
     */
    public static boolean isAppRunning             = false;//앱 실행상태

    /**
     * Created lazily from the global_tracker XML on first call; synchronized so concurrent first
     * callers share one tracker.
     */
    public synchronized Tracker getDefaultTracker()
    {
        if (mTracker == null)
        {
            GoogleAnalytics analytics    = GoogleAnalytics.getInstance(this);
            mTracker                     = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate()
    {
        try
        {
            // Loading the class here forces AsyncTask's static initialisation to run on the main
            // thread during app start; a missing class is ignored.
            Class.forName("android.os.AsyncTask");
        }
        catch (ClassNotFoundException e)
        {

        }

        super.onCreate();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    public static String getDEVICE_ID() {
        return DEVICE_ID;
    }

    public static void setDEVICE_ID(String device_id) {
        DEVICE_ID = device_id;
    }

    public static boolean isAppRunning() {
        return isAppRunning;
    }

    public static void setAppRunning(boolean isAppRunning) {
        My_Application.isAppRunning = isAppRunning;
    }

    /**
     * Returns the stored id when it is non-empty and not the text "null"; otherwise derives a UUID
     * string and persists it.
     */
    public String getMyDeviceIDFromContext(Context mContext){

        My_SharedPreference my_sharedPreference = new My_SharedPreference();
        String deviceID = my_sharedPreference.load_DeviceId_Preferences(mContext);

        if(deviceID != null && !deviceID.equals("") && !deviceID.equalsIgnoreCase("null")) {  }
        else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String serial = "";
                if(getDeviceSerialNumber() != null){
                    serial = getDeviceSerialNumber();
                }
                // Concatenating with "" turns a null ANDROID_ID into the text "null" so hashCode
                // is safe.
                String szAndroidID = "" + Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                // High 64 bits come from the ANDROID_ID hash; the serial hash fills the top half
                // of the low 64 bits and the bottom 32 bits stay zero, e.g. a serial hash of 1
                // gives low bits 0x0000000100000000.
                UUID deviceUuid = new UUID(szAndroidID.hashCode(), ((long) serial.hashCode() << 32));
                if(deviceUuid != null) {
                    deviceID = deviceUuid.toString();
                }
                else {
                    deviceID = serial + szAndroidID;
                }
            }
            else {
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                String szDevIDShort = "" + telephonyManager.getDeviceId();
                String szSIM = "" + telephonyManager.getSimSerialNumber();
                String szAndroidID = "" + Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                // Masking the SIM hash with 0xffffffffL stops sign extension: a hash of -1 becomes
                // 0x00000000FFFFFFFF instead of all ones, which would wipe the device-id half
                // after the OR.
                UUID deviceUuid = new UUID(szAndroidID.hashCode(), ((long)szDevIDShort.hashCode() << 32) | (szSIM.hashCode() & 0xffffffffL));
                if(deviceUuid != null) {
                    deviceID = deviceUuid.toString();
                }
                else {
                    deviceID = szDevIDShort + szSIM + szAndroidID;
                }
            }
            // Saved so every later call returns this id unchanged.
            my_sharedPreference.save_DeviceId_Preferences(mContext, deviceID);
        }
        return deviceID;
    }
    /**
     * Reads Build.SERIAL by reflection; any failure gives null, which callers treat as no serial.
     */
    private static String getDeviceSerialNumber(){
        String result = null;
        try {
            result = (String) Build.class.getField("SERIAL").get(null);
        }
        catch (Exception e){
        }
        return result;
    }

    /**
     * True when any of the mobile, Wi-Fi or WiMAX networks reports connected; a type the device
     * lacks returns null info and counts as disconnected.
     */
    public boolean checkNet()
    {
        boolean result                    = false;
        boolean b_mobile                  = false;
        boolean b_wifi                    = false;
        boolean b_lte_4g                  = false;
        NetworkInfo mobile                = null;
        NetworkInfo wifi                  = null;
        NetworkInfo lte_4g                = null;
        String network_service            = Context.CONNECTIVITY_SERVICE;
        ConnectivityManager con_manager   = (ConnectivityManager) this.getSystemService(network_service);

        mobile                            = con_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi                              = con_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        lte_4g                            = con_manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        if(mobile != null)
        {
            b_mobile = mobile.isConnected();
        }
        if(wifi != null)
        {
            b_wifi   = wifi.isConnected();
        }
        if(lte_4g != null)
        {
            b_lte_4g = lte_4g.isConnected();
        }
        if(b_mobile || b_wifi || b_lte_4g)
        {
            result   = true;
        }
        return result;
    }
    /**
     * Fetches the address through My_OkHttp and returns true only for the expected tag body; an
     * IOException is printed and gives false.
     */
    public boolean checkServer(String url)
    {
        boolean result = false;
        try
        {
            My_OkHttp my_HTTP  = new My_OkHttp();
            String check_string = my_HTTP.getString2Get(url);
            if(check_string != null && !check_string.equals("") && check_string.equalsIgnoreCase(CHECK_SERVER_READ_TAG))
            {
                result = true;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static String getAppVersion(Context ctx) {
        // Stays empty when the package lookup fails.
        String result = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            result = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }
    public static int getIntAppVersion(Context context) {
        try{
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 );
            return pInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            // Unlike getAppVersion, a failed lookup here is turned into an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * Uses only the first Google account's name, falling back to "NoUserAccount" when none exists
     * or the name is empty or "null".
     */
    public static String getUserAccountName(Context ctx) {
        String result = "NoUserAccount";
        AccountManager am = AccountManager.get(ctx);
        Account[] accounts = am.getAccountsByType("com.google");
        Class<?> cls = accounts.getClass();
        if(cls.isArray()) {
            try{
                int arrLen = Array.getLength(accounts);
                String email = "";
                if(arrLen > 0){
                    email = accounts[0].name;
                }
                if(email != null && !email.equals("") && !email.equalsIgnoreCase("null")){
                    result = email;
                }
            }catch(Exception e){
            }
        }
        return result;
    }

    public static String getDeviceOSVer(){
        // The API level as text, such as "23".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Order matters: the cache is pruned and the flag cleared before the kill thread starts, and
     * finishing the activity lets the process fall to background so that thread can kill it.
     */
    public void closeApp(Activity act){
        clearCache(getApplicationContext(), CLEAR_CACHE_DAY_TERM);
        if(isAppRunning()){
	      setAppRunning(false);
	}
        requestKillProcess();//프로세스 종료 체크
        act.finish();
    }

    /**
     * Clear the cache of old files.
     * @param context The context.
     * @param minCacheDepthDays The minimum number of days to keep the cache.
     */
    private static void clearCache(final Context context, final int minCacheDepthDays) {
        Logging.i(TAG, String.format("Starting cache prune, deleting files older than %d days", minCacheDepthDays));
        // Prunes only the app's own cache directory.
        final int numDeletedFiles = clearCacheFolder(context.getCacheDir(), minCacheDepthDays);
        Logging.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }
    /**
     * Delete all files in a folder.
     * @param dir The folder to be cleared.
     * @param numDays The minimum number of days to keeps files. Any files older
     * than this will be deleted
     * @return The total number of files that were deleted.
     */
    private static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        // Subfolders are pruned first, then the folder itself is tested; File.delete fails on a
        // non-empty folder, so only emptied old folders are counted.
        if (dir!= null && dir.isDirectory()){
            try {
                // An exception here, such as listFiles returning null, ends this folder's scan but
                // keeps the count so far.
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // numDays times DAY_IN_MILLIS is long arithmetic; 3 days gives a cutoff
                    // 259,200,000 ms before now, and only files modified strictly earlier are
                    // removed.
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }catch(Exception e) {
                Logging.e(TAG, "Failed to clean the cache, error %s", e);
            }
        }
        return deletedFiles;
    }
    
    /**
     * Starts a named thread that polls the running processes for this app's process name; the loop
     * has no exit of its own and ends only when the process is killed.
     */
    public void requestKillProcess()
    {
    	setAppRunning(false);
    	try
    	{
    		final Context context = getApplicationContext();
    		new Thread( new Runnable()
    		{
    			public void run()
    			{
    				final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    				final String name = getApplicationInfo().processName;
    				while(true)
    				{
    					List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
    					for(final ActivityManager.RunningAppProcessInfo i : l)
    					{
    						if (i.processName.equals(name))
    						{
    							// Higher importance values mean less important; once the process
    							// is at background level or lower, killBackgroundProcesses is
    							// called for the package, otherwise the thread yields and polls
    							// again.
    							if (i.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
    								am.killBackgroundProcesses(getPackageName());
    							} else {
    								Thread.yield();
    							}
    							break;
    						}
    					}
    				}
    			}
    		}, "Process Killer").start();
    	}
    	catch(Exception e) { }
    }
}
