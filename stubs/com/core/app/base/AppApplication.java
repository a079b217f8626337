/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.app.base;

import android.app.Application;

/**
 * Keeps the running application so that the static helpers have a context.
 */
public class AppApplication extends Application {
    private static Application application;

    public static Application getContext() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
