/*
 * Stand-in for the com.vpnet library (its VpHttpClient), written for this project.
 * It sends each request through OkHttp 3 as a form-encoded (UTF-8) POST of the params, in the
 * background, and calls the VpCallBack back on the main looper: onResponse for HTTP 200,
 * onFailure otherwise (body = the reply text, or null when no reply came). cancelAll() stops
 * this client's calls, and a stopped call calls nothing back.
 */
package com.vpnet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VpHttpClient {

	private static final int TIMEOUT_SECONDS = 15;

	/** One connection pool for every VpHttpClient; each client tags its requests with itself. */
	private static OkHttpClient sharedClient;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Raised by cancelAll; a reply from a request posted before that is not delivered. */
	private volatile int cancelCount;

	public VpHttpClient(Context context) {
		synchronized (VpHttpClient.class) {
			if (sharedClient == null) {
				sharedClient = new OkHttpClient.Builder()
						.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
						.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
						.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
						.build();
			}
		}
	}

	public void post(String url, VpRequestParams params, final VpCallBack callBack) {
		FormBody.Builder form = new FormBody.Builder(Charset.forName("UTF-8"));
		if (params != null) {
			for (Map.Entry<String, String> e : params.fields().entrySet()) {
				form.add(e.getKey(), e.getValue());
			}
		}
		final int postedAt = cancelCount;
		Request request;
		try {
			request = new Request.Builder().url(url).tag(this).post(form.build()).build();
		} catch (RuntimeException e) {
			// A null or malformed url: reported like a request that got no reply.
			deliver(postedAt, callBack, false, null);
			return;
		}
		sharedClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				String body;
				try {
					ResponseBody rb = response.body();
					body = rb == null ? "" : rb.string();
				} catch (IOException e) {
					deliver(postedAt, callBack, false, null);
					return;
				} finally {
					response.close();
				}
				deliver(postedAt, callBack, response.code() == 200, body);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				deliver(postedAt, callBack, false, null);
			}
		});
	}

	/** Stops every queued and running call this client made. */
	public void cancelAll() {
		cancelCount++;
		if (sharedClient == null) {
			return;
		}
		for (Call call : sharedClient.dispatcher().queuedCalls()) {
			if (call.request().tag() == this) {
				call.cancel();
			}
		}
		for (Call call : sharedClient.dispatcher().runningCalls()) {
			if (call.request().tag() == this) {
				call.cancel();
			}
		}
	}

	private void deliver(final int postedAt, final VpCallBack callBack, final boolean ok,
			final String body) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked here, on the main thread, so that a cancelAll made after the reply
				// arrived still keeps the callback from running.
				if (postedAt != cancelCount) {
					return;
				}
				VpResponse response = new VpResponse(body);
				if (ok) {
					callBack.onResponse(response);
				} else {
					callBack.onFailure(response);
				}
			}
		});
	}
}
