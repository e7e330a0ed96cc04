/*
 * Performs HTTP requests as a Runnable in one of two modes. One constructor targets a single URL
 * and reports the body or an error through a LoadCallback. The other takes several URLs that are
 * requested one after another, with results only logged through AdLog. Both paths set up each
 * connection the same way: two fixed header pairs, a caller-given or system-property user agent,
 * and caching off. Both read the body only on HTTP 200, and their header names, values, request
 * methods and log texts come from decode and the byte table at the end of the class.
 */
package com.selmefen.sdk;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlFetcher implements Runnable {
    private final String userAgent;
    private final String[] urls;
    /**
     * Receives onResult(true, message) on failure or an empty URL and onResult(false, body) on
     * HTTP 200; only the single-URL constructor sets it, so the multi-URL path never reports back.
     */
    private LoadCallback<String> callback;
    /**
     * Chooses in run between the single request with callback and fetchAll.
     */
    private boolean singleUrl = false;


    public UrlFetcher(String userAgent, String url, LoadCallback<String> callback) {
        this.userAgent = userAgent;
        this.urls = new String[]{url};
        this.singleUrl = true;
        this.callback = callback;
        // On platform versions below API level 8 a system property is set from decoded strings
        // when this instance is constructed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
            System.setProperty(decode(22,13,183), decode(31,15,4));
        }
    }


    /**
     * The varargs array is stored as passed, so a caller changing its entries before run changes
     * which URLs are fetched.
     */
    public UrlFetcher(String userAgent, String... urls) {
        this.userAgent = userAgent;
        this.urls = urls;
        this.singleUrl = false;
    }


    /**
     * Synchronized on the instance, so concurrent calls to run on one object execute one after the
     * other.
     */
    @Override
    public final synchronized void run() {
        String errorMessage;

        try
        {
          if (this.singleUrl) {
              String url = this.urls[0];
              try
              {
                  try
                  {
                      // A null or empty URL counts as a failure: the callback gets true and a
                      // decoded message, and no connection is made.
                      if ((url == null) || (url.isEmpty())) {
                          if (this.callback != null) {
                              this.callback.onResult(true, decode(28,0,149));
                          }
                          return;
                      }
                      URL requestUrl = new URL(url);
                      HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
                      // Fifteen-second read and connect timeouts; a timeout throws and lands in
                      // the catch below, which reports it as an error.
                      conn.setReadTimeout(15000);
                      conn.setConnectTimeout(15000);
                      conn.setRequestMethod(decode(32,37,46));
                      conn.setUseCaches(false);
                      conn.setRequestProperty(decode(22,52,119), decode(31,32,17));
                      conn.setRequestProperty(decode(26,18,170), decode(31,18,123));
                      // A non-empty caller user agent wins; otherwise a system property's value is
                      // used, and if that is also null or empty no such header is added.
                      if ((this.userAgent != null) && (!this.userAgent.isEmpty()))
                      {
                          conn.addRequestProperty(decode(26,32,43), this.userAgent);
                      }else {
                          String userAgentValue = System.getProperty(decode(26,13,13));
                          if ((userAgentValue != null) && (!userAgentValue.isEmpty())) {
                              conn.addRequestProperty(decode(26,32,43), userAgentValue);
                          }
                      }

                      conn.connect();
                      try
                      {
                          int responseCode = conn.getResponseCode();

                          AdLog.logInfo(decode(23,34,0) + responseCode);
                          // Only exactly 200 counts as success; any other code, including other
                          // 2xx codes, takes the error-message path.
                          if (responseCode == HttpURLConnection.HTTP_OK)
                          {
                              BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                              StringBuffer response = new StringBuffer();
                              String inputLine;
                              // readLine strips line terminators, so a body of two lines "a" and
                              // "b" arrives as "ab".
                              while ((inputLine = in.readLine()) != null) {
                                  response.append(inputLine);
                              }
                              in.close();
                              String result = response.toString();
                              if (this.callback != null) {
                                  this.callback.onResult(false, result);
                              }
                              // Returning here still runs the finally block, so the connection is
                              // disconnected after the callback has run.
                              return;
                          }
                          errorMessage = decode(22,48,71) + conn.getResponseMessage();
                      }
                      finally
                      {
                          if (conn != null) {
                              conn.disconnect();
                          }
                      }
                  }
                  catch (Exception e)
                  {
                      // Any exception from URL parsing, connecting or reading is logged and turned
                      // into an error text that the callback receives below.
                      errorMessage = decode(25,48,34) + e.getMessage();
                      AdLog.logWarningException(decode(25,48,34),e);
                  }
              }
              catch (Exception e)
              {
                  errorMessage = decode(25,48,34) + e.getMessage();
                  AdLog.logErrorException(decode(0,48,106),e);
              }
              // Reached only when neither success nor the empty-URL return happened; errorMessage
              // is assigned on every such path.
              if (this.callback != null) {
                  this.callback.onResult(true, errorMessage);
              }

          }
          else
        {
            fetchAll();
        }
        }
        catch (Exception e)
        {
            AdLog.logErrorException(decode(18,48,140),e);
        }

    }

    /**
     * Requests each URL in order with seven-second timeouts, logging bodies or response messages;
     * an exception on one URL is caught inside the loop so the remaining URLs are still tried.
     */
    private void fetchAll()
    {
        try
        {
            if ((this.urls == null) || (this.urls.length == 0))
            {
                AdLog.logWarning(decode(23,33,58));
                return;
            }
            int i = 0;
            while (i < this.urls.length)
            {
                try
                {
                    // Null or empty entries are skipped with a warning instead of ending the loop.
                    if ((this.urls[i] != null) && (!this.urls[i].isEmpty()))
                    {
                        AdLog.logInfo(decode(28,51,24) + this.urls[i]);

                        URL url = new URL(this.urls[i]);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setReadTimeout(7000);
                        conn.setConnectTimeout(7000);
                        // The request method here comes from different decode arguments than the
                        // one in run.
                        conn.setRequestMethod(decode(33,46,142));
                        conn.setUseCaches(false);
                        conn.setRequestProperty(decode(22,52,119), decode(31,32,17));
                        conn.setRequestProperty(decode(26,18,170), decode(31,18,123));
                        if ((this.userAgent != null) && (!this.userAgent.isEmpty()))
                        {
                            conn.addRequestProperty(decode(26,32,43), this.userAgent);
                        }
                        else
                        {
                            String userAgentValue = System.getProperty(decode(26,13,13));
                            if ((userAgentValue != null) && (!userAgentValue.isEmpty()))
                            {
                                conn.addRequestProperty(decode(26,32,43), userAgentValue);
                            }
                        }

                        conn.connect();
                        try
                        {
                            int responseCode = conn.getResponseCode();

                            AdLog.logInfo(decode(23,34,0) + responseCode);
                            if (responseCode == HttpURLConnection.HTTP_OK)
                            {
                                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                StringBuffer response = new StringBuffer();
                                String inputLine;
                                while ((inputLine = in.readLine()) != null) {
                                    response.append(inputLine);
                                }
                                in.close();
                                String result = response.toString();
                                // The body is only logged; nothing is handed back to a caller.
                                AdLog.logInfo(decode(23,51,161) + result);
                            }
                            else
                            {
                                AdLog.logInfo(decode(22,48,71) + conn.getResponseMessage());
                            }
                        }
                        finally
                        {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                    else
                    {
                        AdLog.logWarning(decode(26,37,192));
                    }
                }
                catch (Exception e)
                {
                    AdLog.logWarningException(decode(25,48,34),e);
                }
                i++;
            }
        }
        catch (Exception e)
        {
            AdLog.logErrorException(decode(0,48,106),e);
        }
    }

    /**
     * Delta table read by decode; each call walks a contiguous run starting at 196 minus its
     * offset key.
     */
    private static final byte[] encodedTable = {65, 95, -48, -36, -15, -15, 19, -10, 79, -76,
            -5, 11, 2, -10, 2, 6, 68, -59, 8, 2, -9, 49, -41, 5, -11, 19,
            -10, 3, 2, 11, 4, -15, 13, -4, 3, -33, 6, 0, -10, 3, 80,
            -34, -27, -17, 21, 41, 28, 5, 8, 78, -76, -5, 11, 2, 4, -13,
            -43, 2, 5, -1, 84, -71, -3, 80, -82, 4, 19, 0, -6, 8, -11,
            58, 28, -7, -1, -2, 16, -32, 2, 0, -9, -2, 73, -20, -35, 9,
            -15, 1, 16, -13, -43, 2, 5, -1, 84, -77, 14, 2, -16, 5, 2,
            15, 3, 70, -85, 17, 1, -1, 9, 71, -68, -1, -7, 11, -3, 9,
            73, -82, 4, 19, 0, -6, 8, -11, 1, -43, 2, 5, -1, 84, -80,
            15, 6, -16, 6, 3, 54, 28, -28, 19, 0, -6, 8, -11, 1, 85,
            -76, -5, 11, 2, 3, -2, 1, -28, 16, -11, 71, -18, -36, 4, -7,
            -4, -49, 23, 0, -9, -2, 13, -4, 3, 54, 28, -33, 6, 0, -10,
            3, 54, 28, 3, 16, 27, -9, -10, 2, 6, 68, -49, -4, 4, -7,
            -4, 7, -9, -5, 16, -31, 21, -17, 1, 4, 85, -65, -10, 13, 1,
            45, 28};

    // Rebuilds an obfuscated string: each character is derived from the previous one
    // and the next delta read from the table.
    private static String decode(int lengthKey, int firstKey, int offsetKey) {
        // The keys give the first character code (117 - firstKey), the start index in encodedTable
        // (196 - offsetKey) and the length (36 - lengthKey); for example lengthKey 31 gives a
        // 5-byte result that reads four deltas, at indices start through start + 3.
        int first = 117 - firstKey;
        int index = 196 - offsetKey;
        byte[] out = new byte[(36 - lengthKey)];
        int pos = 0;
        int emit = 1;
        int current = first;
        byte delta = 0;
        // The loop alternates: an emit step stores the current code and fetches the delta at
        // index, the next step advances index and sets current to current - delta + 2; it returns
        // right after the last byte, so an n-byte result reads n - 1 deltas.
        while (true) {
            if (emit != 0) {
                // The cast keeps only the low 8 bits, so a code outside -128..127 wraps.
                out[pos] = (byte) current;
                pos++;
                if (pos == out.length) {
                    // The hibyte-0 String constructor maps each byte b to the char (b & 0xFF);
                    // intern returns one shared instance for equal results.
                    return new String(out, 0).intern();
                }
                emit = 0;
                delta = encodedTable[index];
            } else {
                index++;
                emit = 1;
                current = (current - delta) + 2;
            }
        }
    }
}
