/*
 * Runs a background callback on a new thread and hands its result to a foreground callback through
 * a Handler bound to the calling thread's Looper, so call must be made on a thread that has one.
 */
package com.drareno.utilities;

import android.os.Handler;
import android.os.Message;

/**
 * 异步Callback
 *
 */
public class AppsSynCallback {
	public static void call(final BackgroundCallback bgCallback, final ForegroundCallback forCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				forCallback.callback(msg.obj);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// If the background callback throws, the message is still sent, with a null
					// object.
					message.obj = bgCallback.callback();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	public interface BackgroundCallback {
		public Object callback();
	}
	public interface ForegroundCallback {
		public void callback(Object object);
	}
}
