package com.tools.clone.dual.accounts.bean.rxbus;

import com.core.app.base.BaseJson;


/**
 * Sent after every pick in the add-clone dialog, whether or not a clone was stored.
 */
public class CloneUpdateBean extends BaseJson {
}
