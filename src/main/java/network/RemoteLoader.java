/*
 * Keeps one Volley setup per process: an HurlStack whose URL rewriter is mapUrl, a BasicNetwork
 * for blocking loads and a lazily made RequestQueue for asynchronous ones, all on that stack.
 * Because every request passes the rewriter, both paths honor the server override. sendRequest and
 * postRequest post form data through the queue and only log the answer. loadString and
 * loadBitmapBytes block the calling thread and return null on failure.
 */
package network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.core.SettingsHandler;
import logging.Logger;

/**
 * The app's one Volley client: a request queue for asynchronous requests and blocking loads for
 * worker threads. The report server URLs the code names (https://reports.example/...,
 * https://reports.vendor.example/...) go to the base URL in the "report_server_url" setting when
 * it is set.
 */
public class RemoteLoader {
    public static final String SERVER_URL_KEY = "report_server_url";
    private static final String[] SERVER_URLS = {"https://reports.example/", "https://reports.vendor.example/"};
    private static RemoteLoader instance;

    private final Context context;
    /**
     * mapUrl reads the setting on every connection, so a changed override applies to the next
     * request.
     */
    private final HurlStack stack = new HurlStack(this::mapUrl);
    private final BasicNetwork network = new BasicNetwork(stack);
    private RequestQueue requestQueue;

    private RemoteLoader(Context context) {
        this.context = context;
    }

    public static synchronized RemoteLoader getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Swaps the matching server prefix, trailing slash included, for the base, so the base must
     * end in a slash. E.g. base "B/" and a URL of a listed server ending in "api/send" gives
     * "B/api/send". An empty or missing setting, or another host, passes through unchanged.
     */
    private String mapUrl(String url) {
        String base = SettingsHandler.getInstance(context).getString(SERVER_URL_KEY, null);
        if (base != null && !base.isEmpty()) {
            for (String serverUrl : SERVER_URLS) {
                if (url.startsWith(serverUrl)) {
                    return base + url.substring(serverUrl.length());
                }
            }
        }
        return url;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue uses the same stack, so queued requests are rewritten too.
            requestQueue = Volley.newRequestQueue(context, stack);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets queued requests be cancelled by tag.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /** Posts the parameters as a form; with retry false a failed request is not sent again. */
    public void sendRequest(String url, final Map<String, String> params, boolean retry) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> Logger.debug("RemoteLoader", "sendRequest " + url + " response=" + response),
                error -> Logger.error("RemoteLoader", "sendRequest " + url + " error=" + error)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while encoding the body, so the map is read at send time.
                Map<String, String> body = new HashMap<>();
                // Volley refuses null values; a missing value goes out empty.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
                return body;
            }
        };
        if (!retry) {
            // Zero retries means one attempt; the timeout stays Volley's default.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));
        }
        addToRequestQueue(request, url);
    }

    public void postRequest(String url, Map<String, String> params) {
        sendRequest(url, params, true);
    }

    /** Blocking GET on the calling thread (a worker thread); null when it fails. */
    public String loadString(String url, String tag) {
        NetworkResponse response = load(url, tag);
        if (response == null) return null;
        try {
            // Without a charset header Volley assumes ISO-8859-1; surrounding whitespace is
            // trimmed.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers)).trim();
        } catch (UnsupportedEncodingException e) {
            return new String(response.data).trim();
        }
    }

    /** Blocking GET of an image's bytes on the calling thread; null when it fails. */
    public byte[] loadBitmapBytes(String url, String tag) {
        NetworkResponse response = load(url, tag);
        return response == null ? null : response.data;
    }

    private NetworkResponse load(String url, String tag) {
        // The request is never queued; it only carries method, URL and tag to performRequest, so
        // its null listeners are never called.
        StringRequest request = new StringRequest(Request.Method.GET, url, null, null);
        request.setTag(tag);
        try {
            return network.performRequest(request);
        } catch (VolleyError e) {
            Logger.error("RemoteLoader", "load " + tag + " " + url + " error=" + e);
            return null;
        }
    }
}
