/*
 * Keeps the CloneApp passed to its constructor in a final field and serves as the engine's
 * app-request listener.
 */
package com.tools.clone.dual.accounts.common.delegate;

import com.lody.virtual.client.core.VirtualCore;
import com.tools.clone.dual.accounts.app.CloneApp;

/**
 * Set on the engine in the server process.
 */
public class MyAppRequestListener implements VirtualCore.AppRequestListener {
    private final CloneApp app;

    public MyAppRequestListener(CloneApp app) {
        this.app = app;
    }
}
