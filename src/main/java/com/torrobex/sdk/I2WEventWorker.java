/*
 * Runs queued MsgObj tasks one at a time on a single background thread. queueI2WEventWorker adds a
 * task to the shared static queue, starts the worker if it has never run or has terminated, and
 * then notifies it. run waits on the worker's own monitor while the queue is empty, then drains it
 * and calls proccess on each task. A task that throws is logged, and the loop moves on to the next
 * one.
 */
package com.torrobex.sdk;

import com.torrobex.sdk.interfaces.MsgObj;
import com.torrobex.sdk.utility.L;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class I2WEventWorker extends Thread {

	private static String tag = I2WEventWorker.class.getSimpleName();

	/**
	 * Current worker. It is replaced by a new instance once the old thread has terminated, because
	 * a Java thread cannot be started twice.
	 */
	private static I2WEventWorker i2wEventWorker = null;

	public static ConcurrentLinkedQueue<MsgObj> queue = new ConcurrentLinkedQueue<MsgObj>();

	/**
	 * Set before start and cleared only if run leaves through its outer catch; it stops a second
	 * start of an instance that is already running.
	 */
	private boolean isStarted = false;

	public static I2WEventWorker getInstance() {
		if (i2wEventWorker == null) {
			i2wEventWorker = new I2WEventWorker();
		}
		return i2wEventWorker;
	}

	private I2WEventWorker() {

	}

	@Override
	public void run() {
		try {
			if (I2WConfig.DEBUG_MODE) {
				L.d(tag, "I2WEventWorker Start");
			}
			while (true) {
				try {
					// The emptiness check and the wait hold the same lock that queueI2WEventWorker
					// takes to notify, so a task added between the check and the wait cannot be
					// missed.
					synchronized (this) {
						while (queue.isEmpty()) {
							this.wait();
						}
					}
					// Drains until poll returns null, so tasks added in the meantime also run
					// before the thread waits again.
					while (true) {
						MsgObj msgObj = deQueue();
						if (msgObj == null)
							break;
						try {
							if (I2WConfig.DEBUG_MODE) {
								L.d(tag, "proccess " + msgObj);
							}
							msgObj.proccess();
						} catch (Exception e) {
							L.e(tag, "", e);
						}
					}
				} catch (Exception e) {
					L.e(tag, "", e);
				}
			}
		} catch (Exception e) {
			if (I2WConfig.DEBUG_MODE) {
				L.e(tag, "", e);
			}
			isStarted = false;
		}
	}

	private static void enQueue(MsgObj msgObj) {
		queue.add(msgObj);
	}

	private MsgObj deQueue() {
		MsgObj obj = null;
		try {
			obj = queue.poll();
		} catch (NoSuchElementException ex) {
			obj = null;
		}
		return obj;
	}

	/**
	 * If the old thread has ended, it is replaced and the new one is started; otherwise it is
	 * started only while isStarted is still false.
	 */
	private static synchronized void initialI2WEventWorker() {
		if (I2WEventWorker.getInstance().getState() == Thread.State.TERMINATED) {
			if (I2WConfig.DEBUG_MODE) {
				L.d(tag, "getState " + I2WEventWorker.getInstance().getState());
			}
			try {
				if (I2WConfig.DEBUG_MODE) {
					L.d(tag, "proccess synchronized");
				}
				// join on a terminated thread returns at once; the instance is then dropped so
				// that getInstance builds a fresh thread.
				i2wEventWorker.join();
				i2wEventWorker = null;
			} catch (InterruptedException e) {
				if (I2WConfig.DEBUG_MODE) {
					L.e("", e);
				}
			}
			I2WEventWorker.getInstance().isStarted = true;
			startThread(I2WEventWorker.getInstance(),
					Thread.NORM_PRIORITY - 3);
		} else {
			if (!I2WEventWorker.getInstance().isStarted) {
				if (I2WConfig.DEBUG_MODE) {
					L.d(tag, "getState " + I2WEventWorker.getInstance().getState());
				}
				I2WEventWorker.getInstance().isStarted = true;
				startThread(I2WEventWorker.getInstance(),
						Thread.NORM_PRIORITY - 3);
			}
		}
	}

	public void queueI2WEventWorker(MsgObj msgObj) {
		// Enqueue first, so the task is already in the queue when the thread starts or wakes.
		enQueue(msgObj);
		initialI2WEventWorker(); // two step make sure i2w event worker thread work
		synchronized (i2wEventWorker) {
			i2wEventWorker.notify();
		}
	}

	private static void startThread(Thread t, int PRIORITY) {
		try {
			if (t != null && t.getState() == State.NEW) {
				if (I2WConfig.DEBUG_MODE) {
					L.d(tag, "proccess start");
				}
				// Callers pass NORM_PRIORITY - 3, so this sets 5 - (5 - 3) = 3.
				t.setPriority(Thread.NORM_PRIORITY - PRIORITY);
				t.start();
			}
		} catch (Exception ex) {
			if (I2WConfig.DEBUG_MODE) {
				L.e(tag, "", ex);
			}
		}
	}

}
