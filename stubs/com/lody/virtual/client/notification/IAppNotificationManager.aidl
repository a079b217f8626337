// Stand-in for the virtual-space engine's notification manager interface (not the real engine).
package com.lody.virtual.client.notification;

interface IAppNotificationManager {
    void setAppPackageName(String packageName);
}
