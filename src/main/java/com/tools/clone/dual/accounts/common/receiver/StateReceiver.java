/*
 * Receives the registered screen broadcasts; onReceive reads neither the context nor the intent
 * and changes nothing.
 */
package com.tools.clone.dual.accounts.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by CloneApp for screen on and off.
 */
public class StateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
