/*
 * Contract for GET and POST calls returning body text, and URL normalization.
 */
package com.weldania.chesstime.common.http;

import java.io.IOException;
import java.util.Map;

public interface HttpService {

	public String get(String url) throws IOException;
	
	public String post(String url, Map params) throws IOException;

	String normalizeUrl(String url);
}
