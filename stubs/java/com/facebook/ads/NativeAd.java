/* Stand-in (stubs/) for the Facebook Audience Network SDK: only the members this library calls. */
package com.facebook.ads;

import android.util.Log;
import android.view.View;

public class NativeAd implements Ad {
    private final String id;
    private final String title;

    NativeAd(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public Image getAdIcon() {
        return new Image("http://ads.facebook.invalid/" + id + "/icon.png");
    }

    public Image getAdCoverImage() {
        return new Image("http://ads.facebook.invalid/" + id + "/cover.png");
    }

    /** The network takes the view over: it counts its clicks itself. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(v -> Log.i("FacebookAds", "click on native ad " + id));
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
