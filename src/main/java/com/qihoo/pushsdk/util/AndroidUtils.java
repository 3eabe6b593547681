/*
 * Reads running services and processes from ActivityManager and picks random integers. The service
 * lookups scan every running service entry, matching on exact class name and, for
 * isServiceRunning, package name too. getProcessName caches the name for the last pid it found,
 * and isMainProcess compares that cached name with the package name.
 */
package com.qihoo.pushsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Random;

public class AndroidUtils {

    /**
     * 获取服务的PackageName
     */
    public static String getServicePackageName(Context context, String className) {
        // Returns the package of the first running service whose class name matches exactly, or an
        // empty string when none matches.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo ssi : list) {
            String name = ssi.service.getClassName();
            String packageName = ssi.service.getPackageName();
            if (!StringUtils.isEmpty(name) && name.equals(className)) {
                LogUtil.d("AndroidUtils", "running  service:" + name + " servPackageName:" + packageName);
                return packageName;
            }
        }
        return "";
    }

    public static boolean isServiceRunning(Context context, String className, String packageName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        // Keeps scanning after a match, so the result is true if any entry matches both class and
        // package.
        for (ActivityManager.RunningServiceInfo ssi : list) {
            String name = ssi.service.getClassName();
            String servPackageName = ssi.service.getPackageName();
            if (!StringUtils.isEmpty(name) && name.equals(className)
                    && servPackageName.equals(packageName)) {
                LogUtil.d("AndroidUtils", "running  service:" + name + " servPackageName:" + servPackageName);
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * 获得一个范围以内的随机整数
     *
     * @return 随机数
     */
    public static int randomInt(int min, int max) {
        // Both bounds are inclusive: min 1, max 6 gives nextInt(6), 0 to 5, plus 1, so 1 to 6. max
        // below min makes the bound non-positive and nextInt throws IllegalArgumentException.
        return (new Random()).nextInt(max - min + 1) + min;
    }

    /**
     * One cached pid and its name, shared by every caller without locking.
     */
    private static String cachedProcessName = null;
    private static int cachedPid;

    /**
     * 是不是主进程
     */
    public static boolean isMainProcess(Context context) {
        // True only when the current process name equals the package name; a null name gives
        // false.
        return TextUtils.equals(getProcessName(context, android.os.Process.myPid()), context.getPackageName());
    }

    public static String getProcessName(Context context, int pid) {
        if (cachedProcessName != null && cachedPid == pid) {
            return cachedProcessName;
        }
        // Cleared before the lookup so a failed lookup for a new pid returns null, not the old
        // pid's name.
        cachedProcessName = null;
        cachedPid = pid;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Does not stop at the first match, so the last entry with that pid sets the name.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Found it
                cachedProcessName = process.processName;
            }
        }
        return cachedProcessName;
    }
}
