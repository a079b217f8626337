package com.tools.clone.dual.accounts.view.core.ui;

import android.app.Activity;

/**
 * The component that the launcher-icon switch turns off.
 */
public class EmptyActivity extends Activity {
}
