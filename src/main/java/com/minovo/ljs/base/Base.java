package com.minovo.ljs.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base screen: holds the activity as {@link #context} and joins the app's event bus.
 * A screen names the events it takes in {@link #getEventNames()} and handles them in
 * {@link #dispatchChange(String, Object)}; {@link #post(String, Object)} delivers an event,
 * on the main thread, to every live screen that named it.
 */
public abstract class Base extends FragmentActivity {

    private static final List<Base> LIVE = new CopyOnWriteArrayList<>();

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        LIVE.add(this);
    }

    @Override
    protected void onDestroy() {
        LIVE.remove(this);
        super.onDestroy();
    }

    /** The events this screen takes. */
    protected String[] getEventNames() {
        return new String[0];
    }

    /** Handles an event this screen named. */
    protected void dispatchChange(String type, Object data) {
    }

    /** Posts an event to every live screen that named it; handlers run on the main thread. */
    public static void post(final String type, final Object data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Base screen : LIVE) {
                if (Arrays.asList(screen.getEventNames()).contains(type)) {
                    screen.dispatchChange(type, data);
                }
            }
        });
    }
}
