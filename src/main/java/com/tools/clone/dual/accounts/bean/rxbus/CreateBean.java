/*
 * Empty subclass of BaseJson that declares no fields or methods of its own.
 */
package com.tools.clone.dual.accounts.bean.rxbus;

import com.core.app.base.BaseJson;


public class CreateBean extends BaseJson{
}
