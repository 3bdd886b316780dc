/*
 * Produces a Bitmap off the caller's thread in one of three ways: decoding straight from a URL
 * stream, downloading to a local file and then decoding it, or decoding an existing local file.
 * Each call starts its own Thread. The Bitmap or an error string reaches a RestCallback by a post
 * to the inherited handler, so callbacks run on that handler's thread. The two file-based variants
 * call reset() first. The download variant polls isUserCanceled() while copying, with the same
 * loop and cancel rule as FileDownloader.
 */
package com.renrirex.imap.rest.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends RestClient {
	/**
	 * Sent to onException in place of the message when a caught exception's getMessage() returns
	 * null.
	 */
	private final String nullMsg = "ImageDownloader Exception.getMessage return Null pointer.";

	public ImageDownloader(RestActivity activity) {
		super(activity);
	}

	public ImageDownloader(RestApp app, Handler handler) {
		super(app, handler);
	}

	public void DownloadImage(final String imageURL,
			final RestCallback<Bitmap> callback, final Object parameter) {
		// Nothing is written to disk here. The stream goes straight to BitmapFactory with no
		// cancel check and no connect timeout setting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(imageURL);
					InputStream in = url.openStream();
					// decodeStream returns null when the bytes are not a decodable image. Here
					// that null goes to onServiceDone as it is, while the file-based variants
					// raise it as an exception.
					final Bitmap pngBM = BitmapFactory.decodeStream(in);
					in.close();

					// Callback
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onServiceDone(pngBM, parameter);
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
											callback.onException(
													"DownloadImage " + msg,
													parameter);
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
											callback.onException(nullMsg,
													parameter);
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

	public void DownloadImage(final String downloadURL,
			final String localFile, final RestCallback<Bitmap> callback,
			final Object parameter) {
		// reset() runs before the worker thread starts, so it is done before the copy loop first
		// checks isUserCanceled().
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
					byte[] buffer = new byte[65535];
					int len = 0;
					int length = 0;
					// Cancellation is checked before each read of up to 65535 bytes, so at most
					// one more chunk is written after a cancel.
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
					// A cancel found after the loop becomes an exception. The partly written file
					// stays at localFile.
					if (isUserCanceled()) {
						String msg = "DownloadImage Canceled by User, " + fUrl;
						Log.i(TAG, msg);
						throw new Exception(msg);
					}
					Log.i(TAG, "DownloadImage Finished. File Size " + length
							+ " bytes, " + fUrl);
					
					// The file is written before decoding, so it stays on disk even when it is not
					// an image. A null bitmap is reported through onException.
					FileInputStream is = new FileInputStream(localFile);
					// Decoding reads the saved file rather than the network stream, so the body is
					// fetched only once and the file can be reused later with LoadImage.
					final Bitmap pngBM = BitmapFactory.decodeStream(is);
					if (pngBM == null) {
						is.close();
						throw new Exception("DownloadImage Not an image, " + fUrl);
					}

					// Callback
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onServiceDone(pngBM, parameter);
								}
							}
						});
					}
					// The posted Runnable uses only the decoded Bitmap, so closing the file stream
					// here does not affect the callback, even if the callback runs later.
					is.close();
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

	/**
	 * Decodes an existing local file off the UI thread. A missing file reaches onException with
	 * the open failure's message, an undecodable file with its own.
	 */
	public void LoadImage(final String localFile,
			final RestCallback<Bitmap> callback, final Object parameter) {
		// Resets the inherited client state before the worker thread starts. This variant never
		// checks isUserCanceled().
		this.reset();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileInputStream is = new FileInputStream(localFile);
					final Bitmap pngBM = BitmapFactory.decodeStream(is);
					if (pngBM == null) {
						is.close();
						throw new Exception("LoadImage Not an image, " + localFile);
					}

					// Callback
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onServiceDone(pngBM, parameter);
								}
							}
						});
					}
					is.close();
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
