package com.tools.clone.dual.accounts.common.delegate;

import com.lody.virtual.client.core.VirtualCore;

/**
 * Set on the engine in each clone process.
 */
public class MyPhoneInfoDelegate implements VirtualCore.PhoneInfoDelegate {
}
