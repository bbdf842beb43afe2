// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}
}
