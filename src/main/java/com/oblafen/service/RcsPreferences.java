/*
 * Stores this app's joyn enabled flag and searches other installed apps for one that declares
 * itself a joyn client and has that flag set. setJoynEnabled writes the boolean into the local
 * preferences file. discoverEnabledRcsClient reads package metadata, opens each candidate's
 * preferences file through a package context, and returns the first one whose flag is true.
 * clearPrefCache empties the platform's static SharedPreferences cache by reflection. The scan
 * calls it before each read and once at the end, so each file is loaded from disk rather than from
 * a copy cached earlier.
 */
package com.oblafen.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meldevo.utils.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Discovers which app (this one or another installed client) holds the enabled flag, using the
 * "gsma.joyn.preferences" file of each client; this app keeps its own file private.
 */
public class RcsPreferences
{
  /**
   * Uses the same file name and key that discoverEnabledRcsClient looks for in other packages.
   */
  private static SharedPreferences getRcsPreferences(Context context)
  {
    // Private to this app: other installed apps cannot read it.
    return context.getSharedPreferences("gsma.joyn.preferences", Context.MODE_PRIVATE);
  }
  
  public static void setJoynEnabled(Context context, boolean isEnabled)
  {
    Log.logDebug(new Object[] { "RcsPreferences: setJoynEnabled: isEnabled=", Boolean.valueOf(isEnabled) });
    SharedPreferences pref = getRcsPreferences(context);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("gsma.joyn.enabled", isEnabled);
    // commit writes synchronously and returns whether the write succeeded; the result is only
    // logged and is not passed back to the caller.
    boolean isSaved = editor.commit();
    Log.logDebug(new Object[] { "RcsPreferences: setJoynEnabled: isSaved=", Boolean.valueOf(isSaved) });
  }
  
  public static DiscoveredClient discoverEnabledRcsClient(Context context)
  {
    // One start time serves both the package-listing log below and the total duration logged in
    // the finally block.
    long startTime = System.currentTimeMillis();
    try
    {
      PackageManager pm = context.getPackageManager();
      // Without GET_META_DATA metaData is null and every package would be skipped.
      List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
      String selfPackageName = context.getPackageName();
      long diff = System.currentTimeMillis() - startTime;
      Log.logDebug(new Object[] { "RcsPreferences: discoverEnabledRcsClient: PREF: perf1=", Long.valueOf(diff) });
      for (ApplicationInfo packageInfo : packages) {
        // A package qualifies only with metadata, a name other than this app's, and
        // gsma.joyn.client set to true, so this app's own flag never counts as a discovered
        // client.
        if ((packageInfo.metaData != null) && (!selfPackageName.equals(packageInfo.packageName)) && (packageInfo.metaData.getBoolean("gsma.joyn.client", false))) {
          try
          {
            // Null when the key is absent; it is copied as-is into settingsAction of the result.
            String settingsActivity = packageInfo.metaData.getString("gsma.joyn.settings.activity");
            String rcsClientPackageName = packageInfo.packageName;
            // Throws if the package cannot be found, for example when it was removed after the
            // listing; the inner catch then skips only this package and the scan goes on.
            Context rcsClientContext = context.createPackageContext(rcsClientPackageName, 0);
            // Cleared before each read so getSharedPreferences loads this client's file from disk
            // instead of returning an instance cached by an earlier scan.
            clearPrefCache();
            SharedPreferences pref = rcsClientContext.getSharedPreferences("gsma.joyn.preferences", 1);
            Log.logDebug(new Object[] { "RcsPreferences: discoverEnabledRcsClient: RcsClient[", rcsClientPackageName, "] publicSourceDir: ", packageInfo.publicSourceDir });
            Log.logDebug(new Object[] { "RcsPreferences: discoverEnabledRcsClient: RcsClient[", rcsClientPackageName, "] dataDir: ", packageInfo.dataDir });
            // The key dump is only logged and does not affect the result.
            for (String key : pref.getAll().keySet()) {
              Log.logDebug(new Object[] { "RcsPreferences: discoverEnabledRcsClient: RcsClient[", rcsClientPackageName, "] pref key: ", key });
            }
            // A missing file or key yields false, so such a client is passed over.
            boolean isEnabled = pref.getBoolean("gsma.joyn.enabled", false);
            Log.logDebug(new Object[] { "RcsPreferences: discoverEnabledRcsClient: RcsClient[", rcsClientPackageName, "] isEnabled=", Boolean.valueOf(isEnabled) });
            // The first enabled client wins; which one that is depends on the order
            // getInstalledApplications returns.
            if (isEnabled)
            {
              DiscoveredClient client = new DiscoveredClient();
              client.label = packageInfo.loadLabel(pm).toString();
              client.packageName = rcsClientPackageName;
              client.enabled = isEnabled;
              client.settingsAction = settingsActivity;
              return client;
            }
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Runs on every exit, including the early return of a client, so the duration is always
      // logged and the cache is cleared after the last read.
      long diff = System.currentTimeMillis() - startTime;
      Log.logDebug(new Object[] { "RcsPreferences: discoverEnabledRcsClient: PREF: duration=", Long.valueOf(diff) });
      clearPrefCache();
    }
    // Null means no other app qualified, none had the flag set, or the listing failed.
    return null;
  }
  
  public static void clearPrefCache()
  {
    try
    {
      // sSharedPrefs is static, hence f.get(null) below; if the class or field cannot be found or
      // read, the exception is logged and the cache is left as it was.
      Class<?> c = Class.forName("android.app.ContextImpl");
      Field f = c.getDeclaredField("sSharedPrefs");
      AccessibleObject.setAccessible(new Field[] { f }, true);
      Map<?, ?> map = (Map)f.get(null);
      // Clears every cached entry, this app's own included, so the next getSharedPreferences call
      // for any file reloads it from disk.
      map.clear();
      Log.logDebug(new Object[] { "RcsPreferences: pref cache cleared" });
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
