/*
 * Holds one reading-history record and keeps a small pool of reused instances. obtain takes the
 * head of a linked list guarded by sPoolSyn, or makes a new object when the list is empty. recycle
 * clears the fields and pushes the object back, keeping at most MAX_SPOOL_SIZE.
 */
package cn.com.vallavio.common.android.common.model;

public class ReadHistory {
	private static ReadHistory sPool;
	/**
	 * The pool limit is 10. Recycled objects beyond it are simply not kept.
	 */
	private static int MAX_SPOOL_SIZE = 10;

	private static Object sPoolSyn = new Object();
	private static int sPoolSize = 0;
	
	private int id;
	private ReadHistory next;
	private int readType;
	private String readId;
	private String readTittl;
	private String readUrl;
	private int flag;

	/**
	 * A pooled object comes back with all fields cleared and next set to null.
	 */
	public static ReadHistory obtain() {
	    synchronized (sPoolSyn) {
	        if (sPool != null) {
	            ReadHistory readH = sPool;
	            sPool = readH.next;
	            readH.next = null;
	            sPoolSize--;
	            return readH;
	        }
	    }
	    return new ReadHistory();
	}
	/**
	 * After this call the caller must stop using the object, because another obtain may hand it
	 * out again.
	 */
	public void recycle() {
		clearForRecycle();
	    synchronized (sPoolSyn) {
	        if (sPoolSize < MAX_SPOOL_SIZE) {
	            next = sPool;
		        sPool = this;
		        sPoolSize++;
	        }
	    }
	}
	   
	/**
	 * This runs outside the lock, so the object is cleared before other threads can see it in the
	 * pool.
	 */
	private void clearForRecycle() {
		id = 0;
		next = null;
		readId = null;
		readTittl = null;
		readType = 0;
		readUrl = null;		
		flag = 0;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public int getFlag() {
		return flag;
	}
	
	public int getReadType() {
		return readType;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public String getReadId() {
		return readId;
	}

	public void setReadId(String readId) {
		this.readId = readId;
	}

	public String getReadTittl() {
		return readTittl;
	}

	public void setReadTittl(String readTittl) {
		this.readTittl = readTittl;
	}

	public String getReadUrl() {
		return readUrl;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "ReadHistory [id=" + id + ", readType=" + readType + ", readId="
				+ readId + ", readTittl=" + readTittl + ", readUrl=" + readUrl
				+ "]";
	}
	
	
}
