/*
 * A success brings the response and a failure brings an error text, and either one is handed the
 * parameter the caller passed in.
 */
package com.renrirex.imap.rest.client;

/**
 * Receives the result of an asynchronous RestClient call on the handler's thread.
 */
public interface RestCallback<T> {

	void onServiceDone(T response, Object parameter);

	void onException(String error, Object parameter);
}
