/*
 * Passes the URL through Url.redirect, then fetches it and decodes the body with BitmapFactory on
 * the AsyncTask's worker thread. Connecting and reading each time out after ten seconds. Any
 * exception gives a null result, and the connection is always disconnected. Because null becomes
 * the error flag, a body that does not decode is reported like a failed download.
 */
package com.selmefen.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image in the background and hands it to the callback on the main thread:
 * onResult(false, bitmap), or onResult(true, null) when it could not be had.
 */
class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    private final String url;
    private final LoadCallback<Bitmap> callback;

    BitmapDownloadTask(String url, LoadCallback<Bitmap> callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Url.redirect(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            AdLog.logWarningException("Image download failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // With a null callback the result is simply dropped.
        if (callback != null) {
            callback.onResult(bitmap == null, bitmap);
        }
    }
}
