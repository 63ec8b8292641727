package com.weldania.chesstime.common.dns;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the list of game servers and the currently selected one.
 */
public class DnsManager {

	private List servers = new ArrayList();
	private int serverIndex = 0;
	private boolean dnsEnabled = false;

	private static DnsManager instance = new DnsManager();
	private static Random random = new Random(System.currentTimeMillis());

	private int failureCount = 0;
	
	private long blockedUntil = 0; // hour between refreshes of the server list
	
	
	public static DnsManager getInstance() {
		return instance;
	}
	
	public void setDnsEnabled(boolean v) {
		dnsEnabled = v;
	}
	
	
	public void recordFailure() {
		failureCount++;
	}

	/**
	 * Allow a new refresh right away after an auth access error.
	 */
	public synchronized void reset() {
		Logger.logDebug("CHESS", "DNS Manager. reset due to auth access error");
		blockedUntil = 0;
	} 
	

	
	/**
	 * Rebuilds the list as the single host "server."+domain and resets the index to 0. Within an
	 * hour of the last refresh it returns false and changes nothing, unless reset() has cleared
	 * the block.
	 */
	public synchronized boolean refreshServers() {
		// Allow at most one refresh per hour

		if (blockedUntil > System.currentTimeMillis())
			return false;
		
		// The block is set before rebuilding: 1000*60*60 = 3,600,000 ms.
		blockedUntil=System.currentTimeMillis()+1000l*60*60;
		
		servers.clear();

		servers.clear();
		DnsServer s = new DnsServer("server."+AppUtils.getDomain());
		servers.add(s);
		serverIndex = 0;
		return true;
	}
	

	public boolean hasServers() {
		return servers.size() > 0;
	}
	
	/**
	 * Throws if the list is empty. Call refreshServers or check hasServers first.
	 */
	public synchronized String getCurrentServer() {
		
		
		DnsServer s = (DnsServer) this.servers.get(serverIndex);
		return s.getHost();

	}
}
