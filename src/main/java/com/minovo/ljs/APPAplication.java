package com.minovo.ljs;

import android.app.Application;

/**
 * The application: gives the screens and helpers the one application context.
 */
public class APPAplication extends Application {

    private static APPAplication instance;

    public static APPAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
