package com.selmefen.sdk;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    BitmapDownloadTask(String url, LoadCallback<Bitmap> callback) { }
    @Override protected Bitmap doInBackground(Void... params) { return null; }
}
