package com.weldania.chesstime.storage.cache;

/**
 * A value held by ResponseCache, with its absolute expiry time in epoch milliseconds.
 */
public class CacheEntry {

	private long createdAt;
	long expiresAt;
	String value;
	private String key;

	public CacheEntry(String key,String value) {
		setCreatedAt(System.currentTimeMillis());
		setValue(value);
		setKey(key);
		// Default lifetime is ResponseCache.expiryMinutes after creation: 5 minutes, or 300000 ms.
		setExpiresAt(System.currentTimeMillis() + ResponseCache.expiryMinutes
				* 1000 * 60);
	}

    /**
     * Only entries marked extended survive ResponseCache.evictExpired().
     */
    boolean extended = false;
    /**
     * Sets the expiry the given number of minutes from now and keeps the
     * entry through ResponseCache.evictExpired()
     *
     * @param minutes minutes until expiry
     */
    void extendExpiry(int minutes) {
        setExpiresAt(System.currentTimeMillis() + minutes * 1000 * 60);
        extended = true;
    }

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
