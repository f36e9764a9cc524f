/*
 * Stand-in for the com.anony.okhttp library (its AsyncOkHttp), written for this project.
 * It sends each request through OkHttp 3 as a form-encoded (UTF-8) POST of the params, in the
 * background, and calls the handler back on the main looper: onSuccess(200, body) for HTTP 200,
 * onFailure(status, body) for any other status, onFailure(0, "unknown") for a timeout,
 * onFailure(0, message) for any other I/O error; then onFinish(). Every request is tagged with
 * its url so that cancel(url) can stop the calls to that url (a stopped call reports
 * onFailure(0, message) and onFinish like any other I/O error).
 */
package com.anony.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;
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

public class AsyncOkHttp {

	private static final int TIMEOUT_SECONDS = 15;

	private static AsyncOkHttp instance;

	private final OkHttpClient client;
	private final Handler mainHandler;

	private AsyncOkHttp() {
		client = new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.build();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized AsyncOkHttp getInstance() {
		if (instance == null) {
			instance = new AsyncOkHttp();
		}
		return instance;
	}

	public void post(String url, RequestParams params, final BaseResponseHandler handler) {
		FormBody.Builder form = new FormBody.Builder(Charset.forName("UTF-8"));
		if (params != null) {
			for (Map.Entry<String, String> e : params.fields().entrySet()) {
				form.add(e.getKey(), e.getValue());
			}
		}
		Request request;
		try {
			request = new Request.Builder().url(url).tag(url).post(form.build()).build();
		} catch (RuntimeException e) {
			// A null or malformed url: reported like a failed request.
			deliverFailure(handler, 0, e.getMessage());
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				int status = response.code();
				String body;
				try {
					ResponseBody rb = response.body();
					body = rb == null ? "" : rb.string();
				} catch (IOException e) {
					deliverError(handler, e);
					return;
				} finally {
					response.close();
				}
				if (status == 200) {
					deliverSuccess(handler, body);
				} else {
					deliverFailure(handler, status, body);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				deliverError(handler, e);
			}
		});
	}

	/** Stops the queued and running calls whose request was posted to this url. */
	public void cancel(String url) {
		if (url == null) {
			return;
		}
		for (Call call : client.dispatcher().queuedCalls()) {
			if (url.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (url.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	private void deliverError(BaseResponseHandler handler, IOException e) {
		if (e instanceof SocketTimeoutException) {
			deliverFailure(handler, 0, "unknown");
		} else {
			deliverFailure(handler, 0, e.getMessage());
		}
	}

	private void deliverSuccess(final BaseResponseHandler handler, final String body) {
		if (handler == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					handler.onSuccess(200, body);
				} finally {
					handler.onFinish();
				}
			}
		});
	}

	private void deliverFailure(final BaseResponseHandler handler, final int status,
			final String body) {
		if (handler == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					handler.onFailure(status, body);
				} finally {
					handler.onFinish();
				}
			}
		});
	}
}
