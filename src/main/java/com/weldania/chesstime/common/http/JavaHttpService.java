/*
 * Performs HTTP requests with HttpURLConnection through one lazily created shared instance. Each
 * call records the target URL, clears the last error and applies the common connection settings
 * from AppUtils. It returns the response body only for status 200; any other status raises an
 * IOException carrying the code and message. Bodies are read line by line and rejoined with
 * newline separators, and their length is logged against the URL. POST sends the parameter map
 * serialized as a JSON object.
 */
package com.weldania.chesstime.common.http;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class JavaHttpService implements HttpService {

	private String currentUrl = "";
	private String lastError = ""; 

	private static JavaHttpService instance;

	/**
	 * Synchronized so two threads cannot both see null and create separate instances.
	 */
	public static synchronized JavaHttpService getInstance() {
		if (instance == null) {
			instance = new JavaHttpService();
		}
		
		return instance;
	}
	
	@Override
	public String get(String pUrl) throws IOException{
		
		AppUtils.debug("JavaHttp", "Get: "+pUrl);
		
		lastError = "";
		this.setCurrentUrl(pUrl);
		
		URL url = new URL(pUrl);
		
		
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) url.openConnection();
		// Settings are applied before getResponseCode, which is what actually sends the request;
		// once connected, the connection can no longer be configured.
		AppUtils.prepareConnection(http);
		
		int responseCode = http.getResponseCode();
		AppUtils.debug("JavaHttp", "responseCode: "+responseCode);

		if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
			return readResponse(pUrl, http);
		} else {
			throw new IOException("Error connecting: " + responseCode +
					" M:"+http.getResponseMessage());
		}
	}

	private String readResponse(String pUrl, java.net.HttpURLConnection http) throws IOException {
		
		BufferedReader br = new BufferedReader(new InputStreamReader((http.getInputStream())));
		
		StringBuilder result = new StringBuilder();

		// readLine strips terminators, so a newline is added only between lines: a body "a\r\nb\n"
		// comes back as "a\nb", and an empty body as an empty string.
		for (String line = br.readLine(); line != null; line = br.readLine()) {

			if (result.length() > 0)
				result.append("\n");
			
			result.append(line);
		}

		String text = result.toString();

		AppUtils.debug("JavaHttp", "text: "+text);

		Logger.logValue(pUrl, text.length());
		return text;
		
	}
	
	@Override
	public String post(String pUrl, Map params) throws IOException {
		// An IOException from any step, including a non-200 status, has its message kept in
		// lastError and is rethrown unchanged.
		try {
		
			AppUtils.debug("JavaHttp", "pUrl: "+pUrl);
			
			lastError = "";
	
			this.setCurrentUrl(pUrl);

			URL url = new URL(pUrl);

			JSONObject json = new JSONObject(params);
			String body = json.toString(); 
			byte[] postData       = body.getBytes();
			
			java.net.HttpURLConnection http = (java.net.HttpURLConnection) url.openConnection();
			
			http.setDoOutput(true);
			http.setUseCaches(false);
			
	
			// Set before getOutputStream, which opens the connection; changing the method or
			// headers after that is not allowed.
			http.setRequestMethod("POST");
			
			AppUtils.prepareConnection(http);
			
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			http.setRequestProperty("Content-Length", Integer.toString(postData.length));
			
	        OutputStream out = http.getOutputStream();
	        
	        out.write(body.getBytes());
	        out.close();
		
			int responseCode = http.getResponseCode();
		        
			AppUtils.debug("JavaHttp", "responseCode: "+responseCode);
	        
	 		if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
	
				BufferedReader br = new BufferedReader(new InputStreamReader((http.getInputStream())));
				
				StringBuilder result = new StringBuilder();
	
				for (String line = br.readLine(); line != null; line = br.readLine()) {
	
					if (result.length() > 0)
						result.append("\n");
					
					result.append(line);
				}
	
				String text = result.toString();
	
				AppUtils.debug("JavaHttp", "text: "+text);
	
				Logger.logValue(pUrl, text.length());
				return text;
	
			} else {
				throw new IOException("Error connecting: " + responseCode +
						" M:"+http.getResponseMessage());
			}
		} catch (IOException e) {
			lastError = e.getMessage();
			throw e;
		}
	}

	@Override
	public String normalizeUrl(String url) {
		return url;
	}

	public void setCurrentUrl(String pUrl) {
		currentUrl = pUrl;
	}

}
