/*
 * Runs queued MsgObj tasks one at a time on its own background thread, using its own static queue.
 * queueI2WPreLoadWorker adds a task, makes sure a live worker exists, and then notifies it. run
 * waits while the queue is empty, then drains it, logging and skipping any task that throws.
 * clearQ discards tasks that have not yet been taken.
 */
package com.torrobex.sdk;

import com.torrobex.sdk.interfaces.MsgObj;
import com.torrobex.sdk.utility.L;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class I2WPreLoadWorker extends Thread {

	private static String tag = I2WPreLoadWorker.class.getSimpleName();

	private static I2WPreLoadWorker i2wPreLoadWorker = null;

	public static ConcurrentLinkedQueue<MsgObj> queue = new ConcurrentLinkedQueue<MsgObj>();

	public static I2WPreLoadWorker getInstance() {
		if (i2wPreLoadWorker == null) {
			i2wPreLoadWorker = new I2WPreLoadWorker();
		}
		return i2wPreLoadWorker;
	}

	private I2WPreLoadWorker() {

	}

	@Override
	public void run() {
		try {
			if (I2WConfig.DEBUG_MODE) {
				L.d(tag, "I2WPreLoadWorker Start");
			}
			while (true) {
				try {
					synchronized (this) {
						while (queue.isEmpty()) {
							this.wait();
						}
					}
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

	private static void initialI2WPreLoadWorker() {
		try {
			// A NEW instance is handled like a terminated one: join returns at once on a thread
			// that is not alive, the instance is dropped, and a fresh one is built and started.
			// While the thread is running or waiting, nothing is done.
			if (I2WPreLoadWorker.getInstance().getState() == Thread.State.TERMINATED
					|| I2WPreLoadWorker.getInstance().getState() == Thread.State.NEW) {
				synchronized (i2wPreLoadWorker) {
					try {
						i2wPreLoadWorker.join();
						i2wPreLoadWorker = null;
					} catch (InterruptedException e) {
						if (I2WConfig.DEBUG_MODE) {
							L.e("", e);
						}
					}
					startThread(I2WPreLoadWorker.getInstance(),
							Thread.NORM_PRIORITY - 3);
				}
			}
		} catch (Exception e) {
			if (I2WConfig.DEBUG_MODE) {
				L.e(tag, "", e);
			}
		}
	}

	public void clearQ() {
		// Drops only the tasks still queued; a task already taken by run keeps running.
		synchronized (queue) {
			queue.clear();
		}
	}

	public void queueI2WPreLoadWorker(MsgObj msgObj) {
		enQueue(msgObj);
		initialI2WPreLoadWorker();
		// Notifies the current instance, which after a restart is the new thread; run waits on
		// that same object.
		synchronized (i2wPreLoadWorker) {
			i2wPreLoadWorker.notify();
		}
	}

	public static void startThread(Thread t, int PRIORITY) {
		try {
			if (t != null && t.getState() == State.NEW) {
				// Callers pass NORM_PRIORITY - 3, which gives priority 5 - 2 = 3.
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
