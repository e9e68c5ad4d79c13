/*
 * Sends HTTP POST requests to BACKEND on background threads and reports each response to a
 * listener on the thread that owns the handler. Every call first stores delegate, action, key and
 * a new requestTimeStamp in fields, so one instance tracks only its latest request. A thread whose
 * captured timestamp or key no longer matches those fields drops its result without any callback.
 * A successful read sends the timestamp as message.what and a failure sends -1; the handler maps
 * these to the finish or fail callback. Form, multipart upload and XML bodies are supported.
 */
package com.drareno.utilities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@SuppressLint("HandlerLeak")
public class AppsHttpRequest {

	/**
	 * Base address read from the system property "drareno.backend", with a built-in default; every
	 * action string is appended to it.
	 */
	static final String BACKEND = System.getProperty("drareno.backend", "http://www.backend.example/");

	/**
	 * Callbacks run on the handler's thread; action is the urlAddress passed to the call, and key
	 * echoes the caller's key.
	 */
	public interface AppsHttpRequestListener {
		void httpRequestDidFail(AppsHttpRequest request, String action, String key);

		void httpRequestDidFinish(AppsHttpRequest request, String action, String data, String key);
	}

	private AppsHttpRequestListener delegate;
	private DefaultHttpClient httpClient;
	public String action;
	/**
	 * Set by toUrl for form and multipart calls; postXmlRequest leaves the earlier value in place.
	 */
	public String absoluteUrl = "";
	public String key;

	/**
	 * Identifies the latest request; the handler and the worker threads both compare against it.
	 */
	public long requestTimeStamp;

	public AppsHttpRequest() {
		httpClient = createClient();
	}

	public void post(AppsHttpRequestListener delegate,
			final String urlAddress, final Map<String, String> map,
			final String key) {
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		this.requestTimeStamp = new Date().getTime();

		// The captured copy lets the thread tell whether a newer call or cancelRequest has
		// replaced this request.
		final long timestamp = this.requestTimeStamp;
		AppsLog.e("params", urlAddress + " = " + map + " |");
		// The query-string form is only stored in absoluteUrl; the actual request sends the
		// parameters in the body.
		this.absoluteUrl = toUrl(urlAddress, map);
		new Thread() {
			@Override
			public void run() {
				// Stays -1 if any exception occurs, which routes the message to the fail callback.
				long what = -1l;
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The key travels in the bundle so the callback reports the key of the request
				// that produced the message.
				bundle.putString("key", key);
				message.setData(bundle);
				try {
					String url = BACKEND + urlAddress;
					HttpPost post = new HttpPost(url);
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					Iterator<Entry<String, String>> iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				    // Parameters are form-encoded in UTF-8, so a value of "x y" is sent as x+y.
				    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
					
					post.setEntity(entity);
					DefaultHttpClient httpClient = createClient();
					HttpResponse response = httpClient.execute(post);
					
					StringBuffer responseString = new StringBuffer();
					HttpEntity httpEntity = response.getEntity();
					InputStream responseStream = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
					String line = null;
					// readLine strips line breaks, so a multi-line response is joined without
					// separators.
					while ((line = reader.readLine()) != null) {
						responseString.append(line);
					}
					message.obj = (responseString == null ? "" : responseString.toString());
					// Set only after the whole body has been read, so an exception part-way still
					// leaves -1.
					what = requestTimeStamp;

				} catch (Exception e) {
					e.printStackTrace();
				}
				// If cancelRequest or a newer call changed the timestamp or key after this thread
				// started, the result is discarded and neither callback fires.
				if (timestamp != requestTimeStamp || !AppsHttpRequest.this.key.equals(key)) {
					return;
				}
				// The cast keeps the low 32 bits; the handler casts the current field the same way
				// before comparing.
				message.what = (int) what;
				handler.sendMessage(message);
			}
		}.start();

	}

	public void post(AppsHttpRequestListener delegate,
			final String urlAddress, final Map<String, String> map,
			final String fileKey,final String filePath, final String key) {
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		this.requestTimeStamp = new Date().getTime();
		final long timestamp = this.requestTimeStamp;
		this.absoluteUrl = toUrl(urlAddress, map);
		new Thread() {
			@Override
			public void run() {
				long what = -1l;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				try {
					String url = BACKEND + urlAddress;
					HttpPost post = new HttpPost(url);
					MultipartEntity entity = new MultipartEntity();
					File file = new File(filePath);
					// The file is attached under the part name fileKey with content type
					// "image/jpg".
					ContentBody cbFile = new FileBody(file, "image/jpg");
					entity.addPart(fileKey, cbFile);
					Iterator<Entry<String, String>> iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						// Each map entry becomes a separate text part next to the file.
						entity.addPart(entry.getKey(), new StringBody(entry.getValue()));
					}
					post.setEntity(entity);
					AppsLog.e("entity", entity + " | " + filePath);
					DefaultHttpClient httpClient = createClient();
					HttpResponse response = httpClient.execute(post);
					
					StringBuffer responseString = new StringBuffer();
					HttpEntity httpEntity = response.getEntity();
					InputStream responseStream = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
					String line = null;
					while ((line = reader.readLine()) != null) {
						responseString.append(line);
					}
					message.obj = (responseString == null ? "" : responseString.toString());
					what = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (timestamp != requestTimeStamp || !AppsHttpRequest.this.key.equals(key)) {
					return;
				}
				message.what = (int) what;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Sends the same form-encoded POST as the first post overload and follows the same
	 * stale-result rules.
	 */
	public void request(AppsHttpRequestListener delegate, final String urlAddress, final Map<String, String> map, final String key) {
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		this.requestTimeStamp = new Date().getTime();
		final long timestamp = this.requestTimeStamp;
		this.absoluteUrl = toUrl(urlAddress, map);
		new Thread() {
			@Override
			public void run() {
				long what = -1l;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				try {
					String url = BACKEND + urlAddress;
					HttpPost post = new HttpPost(url);
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					Iterator<Entry<String, String>> iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
					
					post.setEntity(entity);
					DefaultHttpClient httpClient = createClient();
					HttpResponse response = httpClient.execute(post);
					
					StringBuffer responseString = new StringBuffer();
					HttpEntity httpEntity = response.getEntity();
					InputStream responseStream = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
					String line = null;
					while ((line = reader.readLine()) != null) {
						responseString.append(line);
					}
					message.obj = (responseString == null ? "" : responseString.toString());
					what = requestTimeStamp;

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (timestamp != requestTimeStamp || !AppsHttpRequest.this.key.equals(key)) {
					return;
				}
				message.what = (int) what;
				handler.sendMessage(message);
			}
		}.start();

	}

	public void postXmlRequest(AppsHttpRequestListener delegate, final String urlAddress, final String xml, final String key) {
		this.requestTimeStamp = new Date().getTime();
		this.action = urlAddress;
		this.key = key;
		this.delegate = delegate;
		final long timestamp = this.requestTimeStamp;
		new Thread() {
			@Override
			public void run() {
				long what = -1l;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				try {
					HttpPost post = new HttpPost(BACKEND + urlAddress);
					
					StringEntity se = new StringEntity(xml, HTTP.UTF_8);
					// The raw xml string is the whole body, declared as SOAP XML in UTF-8.
					post.setHeader("Content-Type","application/soap+xml;charset=" + HTTP.UTF_8);
					post.setEntity(se);

					DefaultHttpClient httpClient = createClient();
					HttpResponse response = httpClient.execute(post);
					
					StringBuffer responseString = new StringBuffer();
					HttpEntity httpEntity = response.getEntity();
					InputStream responseStream = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
					String line = null;
					while ((line = reader.readLine()) != null) {
						responseString.append(line);
					}
					message.obj = (responseString == null ? "" : responseString.toString());
					what = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (timestamp != requestTimeStamp || !AppsHttpRequest.this.key.equals(key)) {
					return;
				}
				message.what = (int) what;
				handler.sendMessage(message);
			}
		}.start();
	}

	public void cancelRequest() {
		// Does not abort the connection: the thread still finishes, but its timestamp check fails,
		// so no callback reaches the delegate.
		requestTimeStamp = new Date().getTime();
	}

	@SuppressWarnings("rawtypes")
	public String toUrl(String action, Map<String, String> params) {
		String urlAddress = BACKEND + action;
		String paramsUrl = "";
		for (Iterator iterator = params.keySet().iterator();iterator.hasNext();) {
			String name = (String) iterator.next();
			String value = params.get(name);
			// Values are appended as given, without URL encoding, and a trailing '&' remains:
			// {a=1} gives BACKEND + action + "?a=1&". Order follows the map's iteration.
			paramsUrl += name + "=" + value + "&";
		}
		urlAddress += "?" + paramsUrl;
		AppsLog.e("urlAddress", urlAddress);
		return urlAddress;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this instance, so the
	 * instance must be created on a thread that has one, and callbacks run there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A missing body becomes "", so a listener never receives null data.
			String responseData = msg.obj == null ? "" : msg.obj.toString();
			String key = msg.getData().getString("key");
			AppsLog.e("responseData", responseData + " |");
			// msg.what carries the request timestamp truncated to int
			if (msg.what == (int) requestTimeStamp) {
				// A message whose what matches neither the current timestamp nor -1 is ignored,
				// which covers a cancel arriving after the message was sent.
				if (delegate != null)
					delegate.httpRequestDidFinish(AppsHttpRequest.this, action, responseData, key);
			} else if (msg.what == -1) {
				if (delegate != null)
					delegate.httpRequestDidFail(AppsHttpRequest.this, action, key);
			}
		};
	};
	
	public static DefaultHttpClient createClient() {
		// 15 seconds apply to both connecting and waiting for data.
		int timeout = 15000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		// Each call builds a new client, so requests share no connections.
		return new DefaultHttpClient(httpParameters);
	}
}
