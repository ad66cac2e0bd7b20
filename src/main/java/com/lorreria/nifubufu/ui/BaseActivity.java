/*
 * An empty Activity base that adds no behavior of its own.
 */
package com.lorreria.nifubufu.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
