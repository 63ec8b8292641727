/*
 * Holds one server host name, set once by the constructor.
 */
package com.weldania.chesstime.common.dns;

public class DnsServer {
	private String host;
	
	private boolean ready = false;
	
	public DnsServer(String h) {
		host=h;
	}
	
	public String getHost() {
		return host;
	}
}
