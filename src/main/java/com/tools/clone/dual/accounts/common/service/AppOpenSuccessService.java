/*
 * Returns one shared binder to every client, and each call on that binder becomes an analytics
 * event through MobclickAgentHelper.
 */
package com.tools.clone.dual.accounts.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tools.clone.dual.accounts.common.helper.MobclickAgentHelper;

import java.util.HashMap;
import java.util.Map;

import manager.IAppOpenSuccessManager;

/**
 * Clone processes bind here to send their events to analytics from the main app.
 */
public class AppOpenSuccessService extends Service {

    private final IAppOpenSuccessManager.Stub binder = new IAppOpenSuccessManager.Stub() {
        @Override
        public void onEvent(String eventName) {
            // A plain event is sent with a null map.
            MobclickAgentHelper.sendEvent(null, eventName);
        }

        @Override
        public void onEventWithValue(String eventName, long eventValue) {
            // The value travels as a string under the key value, so 7 becomes {value=7}.
            Map<String, String> map = new HashMap<>();
            map.put("value", String.valueOf(eventValue));
            MobclickAgentHelper.sendEvent(map, eventName);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
