/*
 * Reads and writes JSON against the configured service URL or local files, either blocking or on a
 * new background thread per call. Each asynchronous method does the blocking work off the caller's
 * thread and then posts the outcome through the shared handler, so callbacks run on that handler's
 * thread. The mapper and URLs are copied from the RestApp at construction and can be replaced
 * through setters. The cancel flag is only stored, read and cleared here.
 */
package com.renrirex.imap.rest.client;

import android.os.Handler;
import android.util.Log;

import com.renrirex.imap.json.databind.JsonMapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class RestClient {

	protected static String TAG = "[iMap]";

	private RestApp app = null;
	private JsonMapper jsonMapper = null;
	private String serverURL = "";
	private String serviceURL = "";

	protected Handler handler = null;

	/**
	 * Fallback text logged and reported when the caught exception carries no message.
	 */
	private final String nullMsg = "doService Exception.getMessage return Null pointer.";

	/**
	 * Volatile so a change made by cancel or reset on one thread is visible to reads from other
	 * threads.
	 */
	private volatile boolean userCanceled = false;

	/**
	 * With a null activity, or an activity whose RestApp is null, the mapper stays null and the
	 * service URL empty, so later calls end in their catch blocks instead of propagating.
	 */
	public RestClient(RestActivity activity) {
		if (activity != null) {
			this.app = activity.getRestApp();
			if (this.app != null) {
				this.jsonMapper = this.app.getJsonMapper();
				this.serverURL = this.app.getServerURL();
				this.serviceURL = this.app.getServiceURL();
			}
			this.handler = activity.getHandler();
		}
	}

	/**
	 * Same setup as the activity constructor, but with the handler given directly; a null handler
	 * means asynchronous calls still run but never deliver a callback.
	 */
	public RestClient(RestApp app, Handler handler) {
		super();
		this.app = app;
		if (this.app != null) {
			this.jsonMapper = this.app.getJsonMapper();
			this.serverURL = this.app.getServerURL();
			this.serviceURL = this.app.getServiceURL();
		}
		this.handler = handler;
	}

	/**
	 * Only sets the flag returned by isUserCanceled; the request methods here do not read it, so a
	 * thread already started still completes and posts its callback.
	 */
	public void cancel() {
		this.userCanceled = true;
	}

	/**
	 * Parses the whole file as JSON into valueType on a new thread, with try-with-resources
	 * closing the stream on success and failure. The result reaches onServiceDone through the
	 * handler; any exception becomes onException with "doService " plus its message, or nullMsg
	 * when the message is null.
	 */
	public <T> void doRead(final String fileName, final Class<T> valueType, final RestCallback<T> callback, final Object parameter) {

		new Thread(new Runnable() {
			public void run() {
				try (FileInputStream fis = new FileInputStream(fileName)) {
					final T response = jsonMapper.readValue(fis, valueType);

					if (handler != null) {
						// Posting moves the callback onto the handler's thread; response and
						// parameter are captured as finals for the inner Runnable.
						handler.post(new Runnable() {
							public void run() {
								if (callback != null) {
									callback.onServiceDone(response, parameter);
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
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										if (callback != null) {
											callback.onException("doService " + msg, parameter);
										}
									}
								});
							}
						} else {
							Log.e(TAG, nullMsg);
							if (handler != null) {
								handler.post(new Runnable() {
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
	 * Blocking variant that returns the parsed value, or null when building the URL or reading
	 * fails; errors are only logged, so callers must treat null as failure.
	 */
	protected <T> T doService(String urlSuffix, Class<T> valueType) {
		T response = null;
		try {
			// The suffix is appended with no separator, so serviceURL ".../api/" and suffix
			// "points" give ".../api/points"; without the trailing slash the two would run
			// together.
			URL url = new URL(this.serviceURL + urlSuffix);
			response = this.jsonMapper.readValue(url, valueType);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
				String msg = e.getMessage();
				if (msg != null) {
					Log.e(TAG, msg);
				} else {
					Log.e(TAG, nullMsg);

				}
			}
		}
		return response;
	}

	/**
	 * Sends value to the URL through the mapper and returns its result cast to T; the cast is
	 * unchecked, so a type mismatch surfaces where the caller uses the result, not here.
	 */
	protected <T> T doService(String urlSuffix, Object value, Class<T> valueType) {
		T response = null;
		try {
			URL url = new URL(this.serviceURL + urlSuffix);
			response = (T) this.jsonMapper.writeValue(url, value, valueType);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
				String msg = e.getMessage();
				if (msg != null) {
					Log.e(TAG, msg);
				} else {
					Log.e(TAG, nullMsg);
				}
			}
		}
		return response;
	}

	/**
	 * Asynchronous form of the URL read, with the same thread, handler and error reporting as
	 * doRead.
	 */
	public <T> void doService(final String urlSuffix, final Class<T> valueType, final RestCallback<T> callback, final Object parameter) {

		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(serviceURL + urlSuffix);
					final T response = jsonMapper.readValue(url, valueType);
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								if (callback != null) {
									callback.onServiceDone(response, parameter);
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
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										if (callback != null) {
											callback.onException("doService " + msg, parameter);
										}
									}
								});
							}
						} else {
							Log.e(TAG, nullMsg);
							if (handler != null) {
								handler.post(new Runnable() {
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
	 * Writes value to the URL and, on success, hands the same value object back to onServiceDone,
	 * not anything the mapper returned.
	 */
	public <T> void doService(final String urlSuffix, final T value, final RestCallback<T> callback, final Object parameter) {

		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(serviceURL + urlSuffix);
					jsonMapper.writeValue(url, value);

					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								if (callback != null) {
									callback.onServiceDone(value, parameter);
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
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										if (callback != null) {
											callback.onException("doService " + msg, parameter);
										}
									}
								});
							}
						} else {
							Log.e(TAG, nullMsg);
							if (handler != null) {
								handler.post(new Runnable() {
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
	 * Sends value and passes the mapper's result, cast to T, to onServiceDone; errors follow the
	 * same reporting as doRead.
	 */
	public <T> void doService(final String urlSuffix, final Object value, final Class<T> valueType, final RestCallback<T> callback,
			final Object parameter) {

		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(serviceURL + urlSuffix);
					final T response = (T) jsonMapper.writeValue(url, value, valueType);

					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								if (callback != null) {
									callback.onServiceDone(response, parameter);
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
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										if (callback != null) {
											callback.onException("doService " + msg, parameter);
										}
									}
								});
							}
						} else {
							Log.e(TAG, nullMsg);
							if (handler != null) {
								handler.post(new Runnable() {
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
	 * Serialises value into fileName, creating or truncating the file, then echoes value to
	 * onServiceDone; the stream is closed by try-with-resources whether the write succeeds or
	 * fails.
	 */
	public <T> void doWrite(final String fileName, final T value, final RestCallback<T> callback, final Object parameter) {

		new Thread(new Runnable() {
			public void run() {
				try (FileOutputStream fos = new FileOutputStream(fileName)) {
					jsonMapper.writeValue(fos, value);

					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								if (callback != null) {
									callback.onServiceDone(value, parameter);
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
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										if (callback != null) {
											callback.onException("doService " + msg, parameter);
										}
									}
								});
							}
						} else {
							Log.e(TAG, nullMsg);
							if (handler != null) {
								handler.post(new Runnable() {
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

	public RestApp getApp() {
		return this.app;
	}

	public Handler getHandler() {
		return this.handler;
	}

	public JsonMapper getJsonMapper() {
		return this.jsonMapper;
	}

	public String getServerURL() {
		return this.serverURL;
	}

	public String getServiceURL() {
		return this.serviceURL;
	}

	public boolean isUserCanceled() {
		return this.userCanceled;
	}

	/**
	 * Clears the cancel flag; protected, so only subclasses and this package can rearm the client.
	 */
	protected void reset() {
		this.userCanceled = false;
	}

	public void setApp(RestApp app) {
		this.app = app;
	}

	/**
	 * Threads already started read this field when they finish, so a change here also redirects
	 * their callbacks.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Running threads read jsonMapper and serviceURL when they execute, not when started, so a
	 * change here can affect requests already in flight.
	 */
	public void setJsonMapper(JsonMapper jsonMapper) {
		this.jsonMapper = jsonMapper;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

}
