// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (not served): only its HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET
	}
}
