/*
 * Abstract base for the app's AppCompat activities that adds only a shared log tag; onCreate
 * passes straight to the superclass.
 */
package com.draletor.oil.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "syl-activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
