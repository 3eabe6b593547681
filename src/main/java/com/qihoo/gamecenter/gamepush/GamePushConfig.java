/*
 * Entry point for GamePush setup: init logs the call and passes a non-null context to
 * NotificationSetup.init, while a null context is silently ignored.
 */
package com.qihoo.gamecenter.gamepush;

import android.content.Context;

import com.qihoo.gamecenter.gamepush.notification.NotificationSetup;
import com.qihoo.gamecenter.sdk.common.log.LogUtil;

/**
 * <Pre>
 * /GamePush 对外接口集合
 * </Pre>
 *
 */
public class GamePushConfig {
    /**
     * GamePush 相关内容初始化 对外接口
     */
    public void init(Context context) {

        // GamePush 内容初始化
        LogUtil.d("GamePushConfig", "initGamePushConfig");
        if (context != null) {
            NotificationSetup.init(context);
        }
    }
}
