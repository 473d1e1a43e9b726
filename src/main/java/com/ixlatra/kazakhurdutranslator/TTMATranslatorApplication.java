/*
 * Application class whose onCreate only calls through to the superclass.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.Application;

public class TTMATranslatorApplication extends Application {

    @Override
    public final void onCreate() {

        super.onCreate();

    }
}
