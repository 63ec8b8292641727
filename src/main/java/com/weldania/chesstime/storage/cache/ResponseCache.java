package com.weldania.chesstime.storage.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResponseCache {

	private static ResponseCache instance = new ResponseCache();
   
    public static ResponseCache getInstance() {
        return instance;
    }
    

    /**
     * This map is static, so it is shared whatever the instance. Every access goes through code
     * synchronized on the single instance.
     */
    private static Map entries=new HashMap();
    
    /**
     * Returns null for an unknown or expired path, and an expired entry is removed on that read.
     * An expiresAt of 0 or less never expires.
     */
    public synchronized String get(Context ctx,String path) {
        CacheEntry ce=(CacheEntry)entries.get(path);
        if ( ce == null ) {
            return null;
        }
        if ( ce.expiresAt > 0 ) {
            if (System.currentTimeMillis() > ce.expiresAt) {
                entries.remove(path);
                return null;
            }
        }
        hitCount++;
        return ce.value;
    }

    private int hitCount = 0;
    
    /**
     * Removes every entry not marked extended, whatever its expiry time. It iterates over a copy
     * of the key set so that entries can be removed during the loop.
     */
    public void evictExpired() {
        synchronized (this) {
            Set newset = new HashSet(entries.keySet());
            for (Iterator ite = newset.iterator(); ite.hasNext();) {
                Object ceKey = ite.next();
                CacheEntry ce =(CacheEntry) entries.get(ceKey);
                if ( !ce.extended ) {
                    entries.remove(ceKey);
                }
            }
        }
    }

    static int expiryMinutes = 5;
    
    /**
     * A minutesToCache of 0 means do not cache. An existing entry for the path is kept as is, so a
     * put never replaces a cached value. Expiry is set minutesToCache from now; for example, 10
     * gives now + 600000 ms.
     */
    public synchronized void put(Context ctx, String path, Object value, int minutesToCache ) 
    {
    	if ( minutesToCache == 0 ) {
    		// Do nothing 0= don't cache it
    		return;
    	}
        if ( minutesToCache != 0 ) {
            // Keep an entry that is already cached
            if ( entries.containsKey(path) ) {
                return;
            }
        }
        CacheEntry oldCE = (CacheEntry)entries.remove(path);
    	if ( value == null ) {
            // Its already been removed
            return;
        }
    	if ( value instanceof String ) {
    		String stringValue = (String) value;
    		if ( stringValue.length() == 0 ) {
       		// Its already been removed
   			return;
    		}
            // Put the old entry back if the value is unchanged
            if ( oldCE != null ) {
                if ( stringValue.equals(oldCE.value) ) {
                    entries.put(path,oldCE);
                    return;
                }
            }
        }
        // A value that is not a String fails this cast with ClassCastException.
        CacheEntry ce = new CacheEntry(path,(String)value);
        if ( minutesToCache != 0 ) {
            ce.setExpiresAt(System.currentTimeMillis() + minutesToCache * 1000 * 60);
        }
        entries.put(path,ce);
    }

    public synchronized void invalidatePath(String path)
    {
    	// Some paths never invalidate the cache
    	if ( path.startsWith("/juser/gcm") ) {
    		return;
    	}
    	if ( path.startsWith("/jlogin") ) {
    		return;
    	}    	
    	if ( path.startsWith("/juser/subscribe") ) {
    		return;
    	}        
        // Any other path clears all unextended entries.
        evictExpired();
    }
    
    public synchronized void clear() {
        entries.clear();
    }


}
