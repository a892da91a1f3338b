/* Stand-in (stubs/): what the ad SDK stand-ins share, not part of the library. */
package com.lanmevan.stubs;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in helper shared by the ad SDK stand-ins in stubs/: they answer later on the main
 * thread, as the real SDKs do, and a load succeeds only with a connected network.
 */
public final class StubSdk {

    private StubSdk() {
    }

    public static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Time the stand-ins take to answer, as a network would, between two callbacks. */
    public static final long ANSWER_MILLIS = 100;

    /** Runs the callbacks one after another, later, on the main Looper. */
    public static void later(Runnable... callbacks) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < callbacks.length; i++) {
            handler.postDelayed(callbacks[i], (i + 1) * ANSWER_MILLIS);
        }
    }

    /** Answers a load later: loaded with a connected network, failed without one. */
    public static void load(Context context, Runnable loaded, Runnable failed) {
        later(online(context) ? loaded : failed);
    }

    /** A banner's plain solid placeholder with a short label. */
    public static void placeholder(FrameLayout view, int color, String label) {
        view.setBackgroundColor(color);
        TextView text = new TextView(view.getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
