/*
 * Wraps what a background task produces: a status code set at construction, an optional result set
 * afterwards, and an optional error.
 */
package com.norrivex.android.vo;

/**
 * Result a background task hands to its screen. Status 0 is success, 1 an error and 2 a request
 * queued while offline (the API_RESULT_* values of ZApiUrl).
 */
public class Response<T> {

	private int status;

	private T result;

	/**
	 * Null unless the task passed one, so check it before reading it.
	 */
	private Throwable throwable;

	public Response(int status) {
		this.status = status;
	}

	public Response(int status, Throwable throwable) {
		this.status = status;
		this.throwable = throwable;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * True only for status 0; a request queued offline is not a success.
	 */
	public boolean isSuccess() {
		return status == 0;
	}

	/**
	 * Null until setResult runs, because no constructor takes a result.
	 */
	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public Throwable getThrowable() {
		return throwable;
	}

}
