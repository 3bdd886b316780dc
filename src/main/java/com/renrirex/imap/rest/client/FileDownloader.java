/*
 * Copies the body of a URL into a local file on a new background thread. It reports the result
 * through a RestCallback posted on the inherited handler. The copy loop checks isUserCanceled()
 * before each read, so a cancel stops writing after the current chunk and leaves a partial file. A
 * cancel is thrown as an exception, so it takes the same onException path as network and file
 * errors. On success the callback receives the local path, not the bytes.
 */
package com.renrirex.imap.rest.client;

import android.os.Handler;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends RestClient {
	/**
	 * Sent to onException in place of the message when a caught exception's getMessage() returns
	 * null.
	 */
	private final String nullMsg = "FileDownloader Exception.getMessage return Null pointer.";

	public FileDownloader(RestActivity activity) {
		super(activity);
	}

	public FileDownloader(RestApp app, Handler handler) {
		super(app, handler);
	}

	public void DownloadFile(final String downloadURL, final String localFile,
			final RestCallback<String> callback, final Object parameter) {
		// reset() runs on the caller's thread before the worker starts, so it is done before the
		// loop's first isUserCanceled() check.
		this.reset();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String fUrl = downloadURL;
					URL url = new URL(downloadURL);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setUseCaches(false);
					conn.setConnectTimeout(15 * 1000); // 设置连接的超时，15秒
					InputStream in = conn.getInputStream();
					FileOutputStream fout = new FileOutputStream(localFile);
					// Each read fills at most 65535 bytes, and length adds up the real counts. For
					// example, reads of 65535 and then 1000 bytes log 65535 and then 66535.
					byte[] buffer = new byte[65535];
					int len = 0;
					int length = 0;
					while (!isUserCanceled()
							&& (len = in.read(buffer)) != -1) {
						length += len;
						Log.i(TAG, "Downloaded " + length + " bytes, " + fUrl);
						fout.write(buffer, 0, len);
					}
					if (fout != null) {
						fout.close();
					}
					if (in != null) {
						in.close();
					}
					// The flag is read again after the loop, so a cancel set after the last read
					// still counts as cancelled even if the whole body arrived.
					if (isUserCanceled()) {
						String msg = "Download Canceled by User, " + fUrl;
						Log.i(TAG, msg);
						throw new Exception(msg);
					}
					Log.i(TAG, "Download Finished. File Size " + length
							+ " bytes, " + fUrl);

					// Callback
					if (handler != null) {
						// Callbacks run on the thread of the handler's looper. With no handler, no
						// callback is made.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onServiceDone(localFile, parameter);
								}
							}
						});
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
						final String msg = e.getMessage();
						if (msg != null) {
							Log.e(TAG, msg);
							// Callback
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (callback != null) {
											callback.onException("DownloadFile "
													+ msg, parameter);
										}
									}
								});
							}
						} else {
							Log.e(TAG, nullMsg);
							// Callback
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (callback != null) {
											callback.onException(nullMsg, parameter);
										}
									}
								});
							}
						}
					}
				}
			}
		}).start();
	}
}
