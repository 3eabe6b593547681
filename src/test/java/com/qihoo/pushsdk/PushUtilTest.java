/*
 * Checks three utilities under Robolectric's application context. Preferences must survive the
 * loss of their cached instance. LogUtil must write to logcat only when that is enabled, and to a
 * file once init has run. AndroidUtils must read services and processes from a shadowed
 * ActivityManager.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.qihoo.pushsdk.util.AndroidUtils;
import com.qihoo.pushsdk.util.LogUtil;
import com.qihoo.pushsdk.util.PushPreferences;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesAreKeptAcrossInstances() throws Exception {
        PushPreferences preferences = PushPreferences.getInstance(context);
        // A fresh store reports not unregistered before anything is set.
        assertFalse(preferences.isUnregistered());
        preferences.setAppId("app");
        preferences.setRegisterId("reg");
        preferences.setProductName("product");
        preferences.setUnregistered(true);

        // Clears the private static "preferences" field by reflection. getInstance must then build
        // a new object, so the asserts prove the values came from storage, not from the cached
        // instance.
        java.lang.reflect.Field single = PushPreferences.class.getDeclaredField("preferences");
        single.setAccessible(true);
        single.set(null, null);
        PushPreferences reopened = PushPreferences.getInstance(context);
        assertEquals("app", reopened.getAppId());
        assertEquals("reg", reopened.getRegisterId());
        assertEquals("product", reopened.getProductName());
        assertTrue(reopened.isUnregistered());
        reopened.setUnregistered(false);
        assertFalse(reopened.isUnregistered());
    }

    @Test
    public void logGoesToLogcatWhenEnabledAndToTheFileAfterInit() throws Exception {
        // With logcat logging off, nothing may be recorded under the tag.
        LogUtil.setLogcatLog(false);
        LogUtil.d("PushTagOff", "hidden");
        assertTrue(ShadowLog.getLogsForTag("PushTagOff").isEmpty());

        LogUtil.setLogcatLog(true);
        LogUtil.e("PushTagOn", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("PushTagOn").size());

        // init runs before logFile is read, since the file name is checked against the package
        // name afterwards.
        LogUtil.init(context);
        LogUtil.setFileLog(true);
        // Deleting first means the exists check can only pass if this write created the file.
        LogUtil.logFile.delete();
        LogUtil.i("PushTagFile", "to file");
        // Polls up to 100 times at 50 ms, about five seconds, because the file may appear only
        // after the call returns.
        for (int i = 0; i < 100 && !LogUtil.logFile.exists(); i++) {
            Thread.sleep(50);
        }
        // Runs any tasks posted to the main looper before the final checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LogUtil.logFile.getName().contains(context.getPackageName()));
        assertTrue(LogUtil.logFile.exists());
        LogUtil.setFileLog(false);
    }

    @Test
    public void androidUtilsFindRunningServicesAndProcesses() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.game", "com.game.PushService");
        // Registers one fake running service, class com.game.PushService in package com.game.
        shadowOf(am).setServices(Collections.singletonList(service));
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        shadowOf(am).setProcesses(Collections.singletonList(process));

        assertTrue(AndroidUtils.isServiceRunning(context, "com.game.PushService", "com.game"));
        // The same class name under another package must not match.
        assertFalse(AndroidUtils.isServiceRunning(context, "com.game.PushService", "com.other"));
        assertEquals("com.game", AndroidUtils.getServicePackageName(context, "com.game.PushService"));
        // An unknown service class yields an empty string, not null.
        assertEquals("", AndroidUtils.getServicePackageName(context, "com.game.Other"));
        assertTrue(AndroidUtils.isMainProcess(context));
        // Samples 50 values, and each must fall in the inclusive range 3 to 5.
        for (int i = 0; i < 50; i++) {
            int value = AndroidUtils.randomInt(3, 5);
            assertTrue(value >= 3 && value <= 5);
        }
    }
}
