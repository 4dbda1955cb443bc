/*
 * Holds the process-wide Application instance and one lazily built Volley queue that sends the
 * app's requests. onCreate has to run before the queue is built, because the socket factory's
 * session cache takes getInstance(). addToRequestQueue tags each request and sets its timeout
 * before it joins the queue.
 */
package com.lantania.app.helper;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();
	private RequestQueue requestQueue;
	private static AppController instance;

	public static synchronized AppController getInstance() {
		return instance;
	}

	// add to the request queue
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

		// Each attempt times out after 10000 ms. The retry count and backoff multiplier keep
		// Volley's defaults.
		req.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getRequestQueue().add(req);
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// With server.url set, each request goes to that server, keeping the path from /WebService/ on.
			final String serverUrl = System.getProperty("server.url");
			// The property is read only once, when the queue is first built. Example: with
			// server.url set to X, a request for A/api/WebService/Login goes to
			// X/WebService/Login. A URL without "/WebService/" makes indexOf return -1, and
			// substring then throws.
			HurlStack.UrlRewriter urlRewriter = serverUrl == null ? null : new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String url) {
					return serverUrl + url.substring(url.indexOf("/WebService/"));
				}
			};
			requestQueue = Volley.newRequestQueue(getApplicationContext(),
					new HurlStack(urlRewriter, TrustAllSocketFactory.createSocketFactory())
			);
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stays null until this runs, so getInstance() before onCreate returns null.
		instance = this;
		// typeface
		FontUtils.setDefaultFont(this, "DEFAULT", "fonts/MavenPro-Regular.ttf");
		FontUtils.setDefaultFont(this, "MONOSPACE", "fonts/MavenPro-Regular.ttf");
		FontUtils.setDefaultFont(this, "SERIF", "fonts/MavenPro-Regular.ttf");
		FontUtils.setDefaultFont(this, "SANS_SERIF", "fonts/MavenPro-Regular.ttf");
	}
}
