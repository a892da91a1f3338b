/*
 * Sends a single HTTP GET to a link and ignores the response. Constructing
 * CMSTrackingPixelExecutor starts the request at once on AsyncTask's shared thread pool. The inner
 * task reads the link from the outer field, so no further call is needed.
 */
package com.lanmevan.helpers;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CMSTrackingPixelExecutor {

    String trackingPixelLink;

    public CMSTrackingPixelExecutor(String link) {
        trackingPixelLink = link;
        // A null or empty link sends nothing.
        if (link != null && link.length() > 0) {
            WorkTaskExecuteLink workTask = new WorkTaskExecuteLink();
            workTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class WorkTaskExecuteLink extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... arg0) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            URI website = null;
            try {
                // A malformed link is logged, and the task ends without making any request.
                website = new URI(trackingPixelLink);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (website == null) {
                return 1;
            }
            request.setURI(website);
            try {
                httpclient.execute(request);

            } catch (IOException ex) {
                ex.printStackTrace();

            } finally {
                // Shutting down in finally releases the client's connections whether the GET
                // succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }


            return 1;
        }
    }
}
