/*
 * Loads and holds one shared AdChoices icon bitmap, plus pixel sizes scaled by display density for
 * laying it out. getInstance creates the single instance on its first call. The constructor
 * computes the sizes and calls load, which either reports a bitmap already held or starts a
 * BitmapDownloadTask with this object as its LoadCallback. onResult stores the downloaded bitmap
 * and notifies the listener. While fetchedContent is still null or empty, it also starts an
 * OptOutFetcher thread that fills fetchedContent with text read over HTTP.
 */
package com.selmefen.sdk;

import android.content.Context;
import android.graphics.Bitmap;

final class AdChoiceIcon implements LoadCallback {

    final String logTag;
    final String encodedLabel = decode(seed | 0x53, encodedData[44], encodedData[24]);
    final float ratio;
    final int padding;
    Context context;
    private final float density;
    private final int smallSize;
    private final int largeSize;
    private final int marginSize;
    private final int width;
    private final int height;
    private final int spacing;
    private final int gap;
    private final int insetSize;
    private final int strokeWidth;
    private final int hairlineWidth;
    private final int iconPadding;
    private Bitmap bitmap;
    private boolean loaded;
    private AdChoice.AdChoiceListener listener;
    String fetchedContent;

    private static AdChoiceIcon instance = null;

    private static final byte[] encodedData = {22,61,120,47,-36,-5,16,-12,5,10,-14,85,-66,-11,2,1,10,3,-16,12,-5,2,79,-77,0,-4,85,-69,-8,-5,8,11,55,-36,-4,11,6,0,70,-32,-34,34,-36,-6,7,7,-1,-13,44,-28,-6,-3,12,-12,-22,-14,-2,9,-2,8,76,-72,-9,1,-1,17,70,-78,13,1,-17,4,1,14,2,69,-86,16,0,-2,8,70,-67,-10,-7,10,3,-2,15,-2,-4,-4,8,72,-72,7,-11,2,0,-34,34,-36,-6,7,7,-1,-13,-11,1,5,55,12,1,-49,-14,1,2,-2,-1,20,-10,63,-50,-7,-8,3,-4,3,12,59,-52,-11,3,63,-49,-2,2,-4,-6,7,7,-1,-13,70,-59,-5,10,-11,1,5,55,12,1,-51,0,-9,14,-14,67,-50,-7,-8,3,-4,3,12,59,-52,-11,3,63,-49,-14,66,-57,-4,11,0,-18,75,-57,-11,8,2};
    private static int seed = 12;

    // Rebuilds a string from the delta-encoded table: each next byte is the previous one minus a table entry plus one.
    private static String decode(int offset, int length, int key) {
        byte[] data = AdChoiceIcon.encodedData;
        // The first output byte is key + 65. Deltas are read from the table starting at index
        // offset + 4. The method produces length + 2 bytes and interns the result. The
        // String(byte[], int) constructor puts each byte's unsigned value in the low eight bits of
        // a char whose high byte is zero.
        key += 65;
        offset += 4;
        int i = 0;
        length += 2;
        byte[] buf = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (data == null) {
            previous = offset;
            delta = key;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                // Each byte is stored before the next delta is read, so the loop returns right
                // after the last byte without reading a further table entry.
                buf[i++] = (byte) key;
                if (i == length) return new String(buf, 0).intern();
                previous = key;
                delta = data[offset];
                emit = false;
                continue;
            }
            offset++;
            key = previous - delta + 1;
            emit = true;
        }
    }

    /**
     * Only the first call with a non-null context builds the instance. Later calls return that
     * instance unchanged, so it keeps the first context and listener and ignores the ones passed
     * in. A null context yields null even when an instance already exists.
     */
    public static AdChoiceIcon getInstance(Context context, AdChoice.AdChoiceListener listener) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new AdChoiceIcon(context, listener);
        }
        return instance;
    }

    private AdChoiceIcon(Context context, AdChoice.AdChoiceListener listener) {
        logTag = decode(seed | 0x83, -encodedData[4], -encodedData[4] + 3);
        padding = 11;
        ratio = 0.7f;
        loaded = false;
        decode(seed | 0x11, encodedData[119], encodedData[30]);
        AdLog.logPlaceholder();
        loaded = false;
        // The context and listener must be set before load runs at the end of the constructor.
        // load checks network state through the context and may call the listener synchronously,
        // before getInstance has returned.
        this.context = context;
        this.listener = listener;
        // Each size is a dp value times the display density, truncated by the int cast. At density
        // 1.5, 13 dp gives 19.5 and becomes 19 pixels, while 12 dp gives exactly 18.
        density = context.getResources().getDisplayMetrics().density;
        smallSize = (int)(12 * density);
        largeSize = (int)(13 * density);
        marginSize = (int)(16 * density);
        width = (int)(77 * density);
        height = (int)(15 * density);
        spacing = (int)(3 * density);
        gap = (int)(5 * density);
        insetSize = (int)(4 * density);
        strokeWidth = (int)(2 * density);
        hairlineWidth = (int)(1 * density);
        iconPadding = (int)(8 * density);
        this.load();
    }

    @Override
    public final void load() {
        // When a bitmap is already held, it is reported as loaded without a new download.
        // Otherwise the outcome arrives later through onResult from the download task, or is
        // reported as a failure at once when no network is available.
        if (bitmap == null) {
            if (HttpRequestTask.isNetworkAvailable(context)) {
                BitmapDownloadTask task = new BitmapDownloadTask(decode(103, 39, 39), this);
                task.execute();
            } else {
                loaded = false;
                AdLog.logWarning(decode(encodedData[24], -encodedData[49], encodedData[30]));
                if (listener != null) listener.onIconLoaded(false);
            }
        } else {
            loaded = true;
            if (listener != null) listener.onIconLoaded(true);
        }
    }

    /**
     * Returns the 13 dp size when expanded is true and the 12 dp size otherwise.
     */
    public final int getSize(boolean expanded) {
        return expanded ? largeSize : smallSize;
    }

    public final int getMargin() {
        return marginSize;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final int getStrokeWidth() {
        return strokeWidth;
    }

    public final int getHairlineWidth() {
        return hairlineWidth;
    }

    public final int getIconPadding() {
        return iconPadding;
    }

    public final int getGap() {
        return gap;
    }

    public final int getInset() {
        return insetSize;
    }

    public final int getSpacing() {
        return spacing;
    }

    public final String getFetchedContent() {
        return fetchedContent;
    }

    @Override
    public final void onResult(boolean error, Object result) {
        // The cast runs before the error check. On success the new bitmap replaces any earlier
        // one, and loaded is set before the listener is told.
        Bitmap iconBitmap = (Bitmap) result;
        if (!error) {
            loaded = true;
            bitmap = iconBitmap;
            if (listener != null) listener.onIconLoaded(true);
        } else {
            loaded = false;
            AdLog.logWarning(decode(-encodedData[122], encodedData[48] - 1, encodedData[68]));
            if (listener != null) listener.onIconLoaded(false);
        }
        // The opt-out fetch starts after every download result, success or failure, until some
        // fetch has stored non-empty content. It runs on its own thread so the network read stays
        // off the caller's thread, which means fetchedContent is written from that worker thread.
        if (fetchedContent == null || fetchedContent.isEmpty()) {
            OptOutFetcher optOutFetcher = new OptOutFetcher(this);
            new Thread(optOutFetcher, decode(seed | 0x52, encodedData[24], encodedData[24] | 0x2e)).start();
        }
    }
}
