/* Stand-in for the virtual-space engine com.lody.virtual (not rebuilt): it runs no app inside this one and keeps its state in memory. */
package com.lody.virtual.client.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the package name that the app hands in; it posts no notification.
 */
public class AppManagerService extends Service {
    private String appPackageName;

    private final IAppNotificationManager.Stub binder = new IAppNotificationManager.Stub() {
        @Override
        public void setAppPackageName(String packageName) {
            appPackageName = packageName;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
