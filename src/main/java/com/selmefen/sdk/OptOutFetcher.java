/*
 * Fetches a text document over HTTP on a background thread and stores the whole body in the owning
 * AdChoiceIcon's fetchedContent. AdChoiceIcon starts it as a Runnable after an icon download
 * result. run builds the URL by decoding a string from the table and passing it through
 * Url.redirect.
 */
package com.selmefen.sdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class OptOutFetcher implements Runnable {

    private static final byte[] encodedUrl = {84,36,-80,8,-20,-8,-4,46,3,-8,-60,-9,-18,5,-23,58,-59,-16,-17,-6,-13,-6,3,50,-61,-20,-6,54,-58,-23,57,-66,-13,2,-9,-27,66,-66,-20,-1,-7};
    private static int keyOffset = 197;

    // Rebuilds a string from the delta-encoded table: each next byte is the previous one minus a table entry minus eight.
    private static String decode(int index, int key, int length) {
        // The arguments are scaled before use. The first output byte is 2 * key + 104, deltas are
        // read from index 4 - 4 * index onward, and 38 - 2 * length bytes are produced; length is
        // then decremented so that it marks the last buffer index.
        key = key * 2;
        key = key + 104;
        index = 4 - index * 4;
        byte[] data = OptOutFetcher.encodedUrl;
        length = 38 - length * 2;
        int i = 0;
        byte[] buf = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (data == null) {
            previous = length;
            delta = key;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                buf[i] = (byte) key;
                if (i++ == length) return new String(buf, 0);
                previous = key;
                delta = data[index];
                emit = false;
                continue;
            }
            key = previous - delta - 8;
            index++;
            emit = true;
        }
    }

    final AdChoiceIcon owner;

    OptOutFetcher(AdChoiceIcon icon) {
        owner = icon;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        try {
            // With no network the thread returns quietly and leaves fetchedContent unchanged.
            if (!HttpRequestTask.isNetworkAvailable(owner.context)) return;
            // The same k is passed as all three decode arguments, so it sets the first byte, the
            // start index and the string length together.
            int k = encodedUrl[39];
            k += 1;
            URL url = new URL(Url.redirect(decode(k, k, k).intern()));
            conn = (HttpURLConnection) url.openConnection();
            // A chunk length of 0 asks HttpURLConnection for its default chunk size. With both
            // timeouts at seven seconds, a stalled server ends in an exception instead of blocking
            // the thread indefinitely.
            conn.setChunkedStreamingMode(0);
            conn.setReadTimeout(7000);
            conn.setConnectTimeout(7000);
            conn.connect();
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            owner.fetchedContent = sb.toString();
            AdLog.logPlaceholder();
        } catch (Exception e) {
            // Any failure, such as a bad URL or a timeout, is logged and otherwise ignored.
            // fetchedContent keeps its previous value, so the next onResult in AdChoiceIcon starts
            // another fetch if the content is still empty.
            AdLog.logErrorIgnored("Optout fetch exception: ", e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
