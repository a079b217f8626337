/*
 * Sends a MobclickAgent analytics event after adding device id, SDK level, model and Wi-Fi state
 * to its attributes.
 */
package com.tools.clone.dual.accounts.common.helper;

import com.core.lib.helper.DeviceHelper;
import com.core.lib.helper.Helper;
import com.core.lib.helper.NetWorkHelper;
import com.tools.clone.dual.accounts.app.CloneApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgentHelper {

    public static void sendEvent(Map<String, String> map, String eventId) {
        // An empty map is replaced. A non-empty caller map is changed in place, and its "id",
        // "sdk", "model" and "wifi" keys are overwritten.
        if (Helper.isEmpty(map)) {
            map = new HashMap<>();
        }
        //加入设备id
        map.put("id", DeviceHelper.getDeviceId());
        // 加入android sdk level
        map.put("sdk", DeviceHelper.getSdkVersion());
        // 设备型号
        map.put("model", DeviceHelper.getModel());
        // 上传时，是否在WIFI条件下
        map.put("wifi", NetWorkHelper.getWifiState());
        MobclickAgent.onEvent(CloneApp.getInstance(), eventId, map);
    }

}
