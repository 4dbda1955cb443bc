package com.lantania.app.helper;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.a.j;
import com.a.a.n;
import com.a.a.o;

public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();
	private o requestQueue;
	private static AppController instance;

	/**
	 * Returns null until onCreate() has assigned the instance.
	 */
	public static synchronized AppController getInstance() {
		return instance;
	}

	// add to the request queue
	public <T> void addToRequestQueue(n<T> req, String tag) {
		// set the default tag if tag is empty
		req.a(TextUtils.isEmpty(tag) ? TAG : tag);

		req.a(new com.a.a.e(
				10000,
				1,
				1.0f));
		getRequestQueue().a(req);
	}

	public o getRequestQueue() {
		// Built on first use and then reused, so every caller shares one requestQueue.
		if (requestQueue == null) {
			requestQueue = com.a.a.a.o.a(getApplicationContext(),
					new j(null, TrustAllSocketFactory.createSocketFactory())
			);
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first in onCreate, because TrustAllSocketFactory.createSocketFactory() reads
		// getInstance() and needs it non-null.
		instance = this;
		// typeface
		FontUtils.setDefaultFont(this, "DEFAULT", "fonts/MavenPro-Regular.ttf");
		FontUtils.setDefaultFont(this, "MONOSPACE", "fonts/MavenPro-Regular.ttf");
		FontUtils.setDefaultFont(this, "SERIF", "fonts/MavenPro-Regular.ttf");
		FontUtils.setDefaultFont(this, "SANS_SERIF", "fonts/MavenPro-Regular.ttf");
	}
}
