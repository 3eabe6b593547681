/*
 * Tracks push terms per app id in a static map and drives their bind lifecycle through one
 * TermChangeListener, which must be set before any callbacks happen. onConnected schedules a
 * periodic check on a single-thread scheduler and asks the listener to bind each term that is
 * neither binding nor bound; onDisconnected cancels the check and resets each status to 0 without
 * notifying anyone. Bind results come in through handleBindResult: success marks the term bound,
 * failure drops it and may re-add it under its product name. Each periodic run collects terms
 * whose service check fails and passes that map to onTermsChanged. Adds and removals on the term
 * map happen under the map's own lock.
 */
package com.qihoo.pushsdk.term;

import android.content.Context;

import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.util.AndroidUtils;
import com.qihoo.pushsdk.util.LogUtil;
import com.qihoo.pushsdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * PushSDK终端管理类，管理所有推送终端。
 */
public class PushTermManager implements Runnable {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PushTermManager pushTermManager;
    private Context context;
    /**
     * Maps an app id string to its PushTerm; raw types, so every read casts the value.
     */
    private static final Map pushTermMap = new HashMap();
    /**
     * Refilled by each checkService pass and passed as-is to the listener; it is cleared at the
     * start of the next pass, so it only ever holds the latest pass's terms.
     */
    private static final Map removedTermMap = new HashMap();
    private TermChangeListener termChangeListener;
    /**
     * Runs run() periodically on one background thread; stopCheckTerms cancels only the scheduled
     * future, so this executor stays usable for the next onConnected.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Handle of the currently scheduled check; null when none is scheduled.
     */
    private ScheduledFuture checkFuture;

    private PushTermManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static PushTermManager getInstance(Context context) {
        if (pushTermManager == null) {
            synchronized (PushTermManager.class) {
                if (pushTermManager == null) {
                    pushTermManager = new PushTermManager(context);
                }
            }
        }
        return pushTermManager;
    }

    public void onConnected() {
        LogUtil.d("PushTermMananger", "onConnected start timeHandle");
        //启动定时检查终端服务的任务
        checkFuture = scheduler.scheduleAtFixedRate(this, 30 * 1000L, 60 * 1000L, TimeUnit.MILLISECONDS);
        bindAll();
    }

    public void onDisconnected() {
        LogUtil.d("PushTermMananger", "onDisconnected stopCheckTerms");
        stopCheckTerms();
        // Passing false only resets every status to 0, so the next onConnected re-binds every term
        // instead of skipping them as already bound.
        unBindAll(false);
    }

    private void bindAll() {
        LogUtil.d("PushTermMananger", "bindAll Term count:" + pushTermMap.size());
        synchronized (pushTermMap) {
            Iterator entries = pushTermMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                // With no listener nothing is bound and every status stays as it was.
                if (termChangeListener != null) {
                    int status = ((PushTerm) entry.getValue()).getStatus();
                    LogUtil.d("PushTermMananger", "bindAll PushTerm status:" + status);
                    //既不是已绑定也不是正在绑定的状态，才绑定
                    if (status != 3 && status != 1) {
                        termChangeListener.onBind((PushTerm) entry.getValue());
                    } else {
                        LogUtil.d("PushTermMananger", "pushTerm is binded or binding,no need bind again");
                    }
                }
            }
        }
    }

    private void unBindAll(boolean isSendUnbind) {
        LogUtil.d("PushTermMananger", String.format("unBindAll isSendUnbind:%b", isSendUnbind));
        synchronized (pushTermMap) {
            Iterator entries = pushTermMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                // With true each term goes to onUnbind and keeps its status; with false the
                // listener is never called.
                if (isSendUnbind) {
                    if (termChangeListener != null) {
                        termChangeListener.onUnbind((PushTerm) entry.getValue());
                    }
                } else {
                    ((PushTerm) entry.getValue()).setStatus(0);
                }
            }
        }
    }

    public void stopCheckTerms() {
        LogUtil.d("PushTermMananger", "stopCheckTerms");
        if (checkFuture != null) {
            // cancel(true) interrupts a run in progress; run() checks the interrupt flag only
            // before it starts its work.
            checkFuture.cancel(true);
            checkFuture = null;
        }
    }

    public void addPushTerm(final PushTerm term) {
        synchronized (pushTermMap) {
            //应用程序的appId不存在
            if (!pushTermMap.containsKey(term.getAppId())) {
                LogUtil.d("PushTermMananger", String.format("addPushTerm appId%s,packageName:%s,registerId:%s",
                        term.getAppId(), term.getPackageName(), term.getRegisterId()));
                pushTermMap.put(term.getAppId(), term);
                if (termChangeListener != null) {
                    termChangeListener.onBind(term);
                }
            } else {
                LogUtil.d("PushTermMananger", String.format("mPushTermMap.containsKey appId:%s,packageName:%s",
                        term.getAppId(), term.getPackageName()));
            }
        }
    }

    public void reBindPushTerm(final PushTerm term) {
        // Leaves the map untouched; the listener alone decides how the rebind happens.
        if (this.termChangeListener != null) {
            this.termChangeListener.onRebind(term);
        } else {
            LogUtil.d("PushTermMananger", "reBindPushTerm onTermsStateChange != null");
        }
    }

    public final PushTerm getPushTerm(String appId) {
        synchronized (pushTermMap) {
            return (PushTerm) pushTermMap.get(appId);
        }
    }

    public void removePushTerm(PushTerm term) {
        // The listener is told before the term leaves the map, so during that callback getPushTerm
        // still returns it.
        if (this.termChangeListener != null) {
            Map map = new HashMap();
            map.put(term.getAppId(), term);
            this.termChangeListener.onTermsChanged(map);
        }

        synchronized (pushTermMap) {
            pushTermMap.remove(term.getAppId());
        }
    }

    /**
     * 更新注册状态
     *
     * @param appId  appId
     * @param isBind 是否注册成功
     */
    public void updateTermState(String appId, boolean isBind) {
        // An unknown app id is ignored. On failure the term is removed first so the addPushTerm
        // call below passes its duplicate check; the lock is reentrant, so that nested call can
        // take it again.
        synchronized (pushTermMap) {
            PushTerm pt = (PushTerm) pushTermMap.get(appId);
            if (pt != null) {
                if (isBind) {
                    LogUtil.d("PushTermMananger", String.format("appId:%s,registerId:%s is bind success !!!", appId,
                            pt.getRegisterId()));
                    pt.setBind(isBind);
                    pt.setStatus(3);
                    pt.setBindTime(System.currentTimeMillis());
                } else {
                    //此本应用取消绑定
                    LogUtil.d("PushTermMananger", "remove the appid:" + appId);
                    pushTermMap.remove(appId);
                    //标记为需要重新绑定时，用productName作为registerId重新添加
                    if (pt.isRebind()) {
                        if (this.termChangeListener != null) {
                            String productName = pt.getProductName();
                            if (!StringUtils.isEmpty(productName)) {
                                pt.setRegisterId(productName);
                                LogUtil.d("PushTermMananger", String.format("need bind again term.registerId:%s",
                                        pt.getRegisterId()));
                                addPushTerm(pt);
                            }
                        }
                        pt.setRebind(false);
                    }
                }
            }
        }

    }


    public void handleBindResult(PushMessage message, boolean isBind) {
        String appId = message.getProperty("");
        String errNo = message.getProperty("");
        LogUtil.d("PushTermMananger", String.format("updateBindState appId:%s,result:%s", appId, errNo));
        // Acts only when both properties are non-empty and the error number is exactly "0"; isBind
        // then picks success or removal in updateTermState.
        if (!StringUtils.isEmpty(errNo)
                && !StringUtils.isEmpty(appId)
                && errNo.equals("0")) {
            LogUtil.d("PushTermMananger", String.format("mTermManager.updateBindState(%s,true);", appId));
            updateTermState(appId, isBind);
        }
    }

    /**
     * 设置 TermChangedListener
     */
    public void setTermChangeListener(TermChangeListener termChangeListener) {
        // A null listener is rejected with a RuntimeException and the previous listener is kept.
        if (termChangeListener == null) {
            LogUtil.e("PushTermMananger", "setTermChangeListener termChangeListener is null");
            throw new RuntimeException("[************ onTermsStateChange is null !!! ************]");
        }
        this.termChangeListener = termChangeListener;
    }

    /**
     * 检查服务
     */
    private void checkService() {
        // Only fills removedTermMap from the terms whose running-service check fails; nothing is
        // removed from the term map here.
        LogUtil.d("PushTermMananger", "checkService");

        synchronized (pushTermMap) {
            removedTermMap.clear();
            Iterator entries = pushTermMap.entrySet().iterator();

            while (entries.hasNext()) {
                Map.Entry<String, PushTerm> entry = (Map.Entry) entries.next();

                // Queries the running services once per term while the map lock is held, so adds
                // and removals wait for the whole pass.
                if (!AndroidUtils.isServiceRunning(context, "", entry.getValue().getPackageName())) {
                    LogUtil.d("PushTermMananger",
                            String.format("term appId:%s will be removed,after the unbind",
                                    entry.getValue().getAppId()));
                    PushTerm term = entry.getValue();
                    removedTermMap.put(term.getAppId(), term);
                }
            }

        }
    }

    @Override
    public void run() {
        // Exceptions are caught and logged because one escaping would stop every later run of a
        // scheduleAtFixedRate task.
        try {
            if (!Thread.currentThread().isInterrupted()) {
                checkService();
                if (termChangeListener != null) {
                    synchronized (removedTermMap) {
                        // The listener receives the shared map itself, which the next pass clears
                        // and refills.
                        termChangeListener.onTermsChanged(removedTermMap);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.eWithThrowable("PushTermMananger", e.getMessage(), e);
        }
    }
}
