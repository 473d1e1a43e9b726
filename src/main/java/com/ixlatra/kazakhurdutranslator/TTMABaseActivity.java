/*
 * Shared AppCompat base for the app's activities; its onCreate only forwards to the superclass.
 */
package com.ixlatra.kazakhurdutranslator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class TTMABaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
}
