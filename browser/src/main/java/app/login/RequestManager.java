/*
 * Runs HTTP requests on a new thread per call and reports the result to a callback. The task first
 * executes with a client built on an explicit http/https scheme registry. If that throws something
 * other than an IOException, it retries once with a client from createHttpClient. Whatever
 * happens, the finally block delivers exactly one callback when a listener is given. setUserAgent
 * only affects the retry client, whose parameters are read when the retry builds it.
 */
package app.login;

import android.util.Log;

import app.util.CrashLogger;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RequestManager {
	private String userAgent;

	private HttpClient createHttpClient() {
		HttpParams params = createHttpParams();
		DefaultHttpClient client = new DefaultHttpClient(params);
		return client;
	}

	/**
	 * Example: with setUserAgent never called, the agent stays null. Connect waits up to 4000 ms
	 * and reads up to 3000 ms, with Nagle's algorithm off.
	 */
	private HttpParams createHttpParams() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpProtocolParams.setHttpElementCharset(params, "utf-8");
		HttpConnectionParams.setConnectionTimeout(params, 4000);
		HttpConnectionParams.setSoTimeout(params, 3000);
		HttpConnectionParams.setTcpNoDelay(params, true);
		return params;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Returns at once; both callbacks run on the spawned thread, not the caller's, so a listener
	 * touching UI state must hand off to its own thread.
	 */
	public void executeAsync(HttpUriRequest request, URI serverUri, RequestCallback requestListener) {
		RequestTask runnable = new RequestTask(request, serverUri, requestListener);
		new Thread(runnable).start();
	}

	private class RequestTask implements Runnable {
		private HttpUriRequest request;
		private RequestCallback listener;

		private RequestTask(HttpUriRequest request, URI uri, RequestCallback listener) {
			this.request = request;
			this.listener = listener;
		}

		public void run() {
			HttpResponse response = null;
			try {

				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				HttpParams httpParams = new BasicHttpParams();

				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));

				ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

				DefaultHttpClient httpClient = new DefaultHttpClient(ccm, httpParams);

				// Only a 3000 ms connect timeout is set on this first-attempt client, applied to
				// the client's own params after construction.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
				response = httpClient.execute(request);

			} catch (IOException e) {
				CrashLogger.logMessage(getClass().getSimpleName(), "IOException Message::" + e.getMessage());
				// The failure reaches the listener once, from finally.
				if (listener == null) {
				} else {
					Log.e(getClass().getSimpleName(), "IOException::", e);
				}
				e.printStackTrace();
			} catch (Exception e) {
				CrashLogger.logMessage(getClass().getSimpleName(), "Message::" + e.getMessage());
				Log.e(getClass().getSimpleName(), "Exception in Catch clause::", e);
				e.printStackTrace();
				// retry with a plain client using the default socket factories
				HttpClient httpClient = createHttpClient();
				// If the retry also fails, response stays null and finally reports onFailure.
				try {
					response = httpClient.execute(request);
				} catch (ClientProtocolException e1) {
					Log.e(getClass().getSimpleName(), "ClientProtocolException in Catch clause::", e1);
					CrashLogger.logMessage(getClass().getSimpleName(), "ClientProtocolException Message::" + e1.getMessage());
					e1.printStackTrace();

				} catch (IOException e1) {
					Log.e(getClass().getSimpleName(), "IOException in Catch clause::", e1);
					CrashLogger.logMessage(getClass().getSimpleName(), "IOException in Catch clause Message::" + e1.getMessage());
					e1.printStackTrace();
				}
			} finally {
				// A null listener silently drops the result; otherwise a non-null response means
				// onSuccess even for error status codes, since the status is not checked here.
				if (listener == null) {
				} else if (response != null) {
					listener.onSuccess(request, response);
				} else {
					listener.onFailure(request);
				}
			}
		}
	}

	/**
	 * Implementations receive the original request in both methods so one listener can tell
	 * concurrent requests apart.
	 */
	public interface RequestCallback {
		void onSuccess(HttpUriRequest request, HttpResponse response);

		void onFailure(HttpUriRequest request);
	}
}
