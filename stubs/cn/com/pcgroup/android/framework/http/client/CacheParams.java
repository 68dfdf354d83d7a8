package cn.com.pcgroup.android.framework.http.client;

/**
 * Stand-in for the pcgroup framework's cache options of a GET: the store (1 internal,
 * 2 external, as in CacheManager), how long a stored body stays fresh, and whether to skip the
 * cache and go to the network.
 */
public class CacheParams {

	/** Freshness of the two-argument form; the callers do not give one. */
	static final int DEFAULT_EXPIRE_SECONDS = 24 * 3600;

	final int storeType;
	final int expireSeconds;
	final boolean refresh;

	public CacheParams(int storeType, boolean refresh) {
		this(storeType, DEFAULT_EXPIRE_SECONDS, refresh);
	}

	public CacheParams(int storeType, int expireSeconds, boolean refresh) {
		this.storeType = storeType;
		this.expireSeconds = expireSeconds;
		this.refresh = refresh;
	}
}
