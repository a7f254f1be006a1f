/*
 * Lets one thread wait until another thread signals it, and carries values between them through a
 * small synchronized key-value map.
 */
package com.valdaria.weme.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * One-shot lock: lock() blocks until unlock() has been called (also when unlock came first).
 */
public final class MutexLock {

	/**
	 * The count of one means the first unlock releases every waiting and later lock call, and
	 * further unlocks do nothing.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);
	private final Map<String, Object> data = new HashMap<String, Object>();

	private MutexLock() {
	}

	public static MutexLock createLock() {
		return new MutexLock();
	}

	public void lock() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early with the thread's interrupt flag restored, so lock
			// can return before any unlock.
			Thread.currentThread().interrupt();
		}
	}

	public void unlock() {
		latch.countDown();
	}

	public synchronized void setData(String key, Object value) {
		data.put(key, value);
	}

	public synchronized Object getData(String key) {
		return data.get(key);
	}
}
