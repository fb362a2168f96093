package com.dratatix.util.utSemaphore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/***
 * a lock per id and name, shared by every instance in the JVM
 */
public class utSemaphore {

	private static final ConcurrentHashMap<String, Semaphore> LOCKS = new ConcurrentHashMap<String, Semaphore>();

	private final Semaphore semaphore;
	private int secsToWaitBetweenTries = 1;
	private int maxNumberOfTries = 1;
	private boolean held;

	public utSemaphore(int id, String name) {
		String key = id + "/" + name;
		// putIfAbsent followed by get makes every instance built for the same "id/name" key share
		// one semaphore, even when two are constructed at once. Only one permit exists per key.
		LOCKS.putIfAbsent(key, new Semaphore(1));
		semaphore = LOCKS.get(key);
	}

	public void setSecsToWaitBetweenTries(int secsToWaitBetweenTries) {
		this.secsToWaitBetweenTries = secsToWaitBetweenTries;
	}

	public void setMaxNumberOfTries(int maxNumberOfTries) {
		this.maxNumberOfTries = maxNumberOfTries;
	}

	/***
	 * tries to take the lock, waiting between the tries
	 * 
	 * @return 1 once the lock is held, 0 if it stayed taken for all tries
	 */
	public int lock() {
		try {
			for (int i = 1; i <= maxNumberOfTries && !held; i++) {
				// The first try never waits. Each later try waits up to secsToWaitBetweenTries.
				// With 3 tries and 1 second, lock() gives up after about 2 seconds. With 0 or
				// fewer tries, nothing is tried.
				held = semaphore.tryAcquire(i == 1 ? 0 : secsToWaitBetweenTries, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			// An interrupt ends the tries early and restores the interrupt flag.
			Thread.currentThread().interrupt();
		}
		return held ? 1 : 0;
	}

	public void unlock() {
		// An instance that never got the permit cannot release one held by another instance.
		if (held) {
			held = false;
			semaphore.release();
		}
	}
}
