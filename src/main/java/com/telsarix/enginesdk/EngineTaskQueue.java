/*
 * Runs EngineTask objects one at a time on a single worker thread and posts results back through a
 * Handler on the main Looper. enqueue appends an entry, optionally arms a timeout runnable on that
 * Handler and wakes the worker; the worker takes entries in FIFO order, marks each as current,
 * runs execute, and deliver posts the entry's callback. The entry list is shared across threads
 * and guarded by this queue's lock, while the worker's current entry is guarded by the worker's
 * own lock. cancel, timeouts and destroy report negative codes: -102 for an entry removed while
 * waiting, -100 for a cancelled running task, -4 for a timeout.
 */
package com.telsarix.enginesdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * RequestQueue2는 엔진 SDK의 동작을 위한 worker thread와 task queue를 구현하는 Queue wrapper 클래스이다.
 */

public class EngineTaskQueue {
	private LinkedList<QueueEntry> queue;
	private Handler handler;
	private QueueWorker worker;
	
	public EngineTaskQueue() {
		queue = new LinkedList<QueueEntry>();
		handler = new Handler(Looper.getMainLooper());
		worker = new QueueWorker();
		worker.start();
	}
	
	/**
	 * Removes every waiting entry, cancels its timeout and posts a -102 result to its task; the
	 * entry running on the worker is left alone here.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	synchronized void drainQueue() {
		while (queue.size() != 0) {
			final QueueEntry entry = queue.peekFirst();
			if (removeEntry(entry)) {
				handler.removeCallbacks(entry.getTimeoutRunnable());
				handler.post(new Runnable() {
					public void run() {
						entry.getTask().deliverResult(new EngineTask.Result(-102));
					}
				});
			}
		}
	}
	
	/**
	 * Matches by object identity, not by key, and returns right after the removal so the loop goes
	 * no further over the changed list.
	 */
	private synchronized QueueEntry removeTask(EngineTask task) {
		for (QueueEntry entry: queue) {
			if (entry.task == task) {
				queue.remove(entry);
				handler.removeCallbacks(entry.getTimeoutRunnable());
				return entry;
			}
		}
		return null;
	}
	
	private synchronized QueueEntry findSimilarTask(EngineTask task) {
		for (QueueEntry entry: queue) {
			if (entry.task.matchesKey(task)) return entry;
		}
		return null;
	}
	
	private synchronized QueueEntry pollNext() {
		if (queue == null) return null;
		if (queue.isEmpty()) return null;
		return queue.remove(0);
	}
	
	/**
	 * Returns false when the entry was already removed by another path, so only the caller that
	 * actually removes it goes on to deliver a result.
	 */
	private synchronized boolean removeEntry(QueueEntry entry) {
		boolean result = queue.remove(entry);
		if (result) {
			handler.removeCallbacks(entry.getTimeoutRunnable());
		}
		return result;
	}
	
	/**
	 * Hands the same successful result to each waiting entry whose key matches the finished task.
	 */
	private synchronized void notifySimilar(EngineTask task, final EngineTask.Result result) {
		if (queue == null) return;
		int i = 0;
		// i advances only past entries that stay, because a removal shifts the next entry down
		// into index i.
		while (queue.size() > i) {
			final QueueEntry entry = queue.get(i);
			if (entry.getTask().matchesKey(task)) {
				if (removeEntry(entry)) {
					handler.post(new Runnable() {
						public void run() {
							entry.task.deliverResult(result);
						}
					});
				}
				continue;
			}
			i++;
		}
	}
	
	/**
	 * The join runs outside the lock because the worker's loop calls pollNext, which needs this
	 * queue's lock, and would otherwise never get it.
	 */
	public void destroy() {
		Thread t;
		synchronized (this) {
			if (queue == null) throw new IllegalStateException("WorkManager already destroyed");
			worker.requestStop();
			drainQueue();
			final QueueEntry entry = worker.takeCompleted();
			if (entry != null) {
				handler.post(new Runnable() {
					public void run() {
						entry.getTask().deliverResult(new EngineTask.Result(-100));
					}
				});
			}
			// Sets pending and notifies, so a worker in wait sees running false and leaves run;
			// pending also covers a worker that hasn't reached wait yet.
			worker.wakeUp();
			t = worker;
			worker = null;
			queue = null;
		}
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when queued, -2 when a non-persistent task matches one waiting or running, and -1
	 * when the timeout can't be scheduled or the add fails.
	 */
	public synchronized int enqueue(final EngineTask task) throws IllegalArgumentException, IllegalStateException {
		
		if (task == null) throw new IllegalArgumentException("object is null");
		if (queue == null) throw new IllegalStateException("WorkManager destroyed");
		
		if (!task.isPersistent()) {
			if (findSimilarTask(task) != null) return -2;
			QueueEntry entry = worker.getCurrent();
			if (entry != null && entry.getTask().matchesKey(task)) return -2;
		}
		
		final QueueEntry entry = new QueueEntry(task);
		long delay = task.getDelay();
		if (delay != 0) {
			// 대기 중이면 큐에서 제거하고, 실행 중이면 worker에서 취소한 뒤 timeout 결과를 전달한다.
			entry.setTimeoutRunnable(new Runnable() {
				public void run() {
					if (removeEntry(entry)) {
						entry.getTask().deliverResult(new EngineTask.Result(-4));
					} else {
						synchronized (EngineTaskQueue.this) {
							// cancelEntry returns the running task's getId, and only 0 clears it,
							// so a task with any other id gets no -4 result from here.
							if (worker.cancelEntry(entry, -4) == 0) {
								entry.getTask().deliverResult(new EngineTask.Result(-4));
							}
						}
					}
				}
			});
			if (handler.postDelayed(entry.getTimeoutRunnable(), delay) == false) return -1;
		}
		
		// Reads the result when it runs on the main thread, after deliver has stored it with
		// setResult.
		entry.setCallback(new Runnable() {
			public void run() {
				task.deliverResult(entry.getResult());
			}
		});
		
		if (queue.add(entry) == false) {
			return -1;
		} else {
			worker.wakeUp();
			return 0;
		}
	}
	
	public synchronized int cancel(final EngineTask task) throws IllegalArgumentException {
		
		if (task == null) throw new IllegalArgumentException("object is null");
		if (queue == null) throw new IllegalStateException("WorkManager destroyed");
		
		final QueueEntry entry = removeTask(task);
		if (entry != null) {
			handler.post(new Runnable() {
				public void run() {
					entry.getTask().deliverResult(new EngineTask.Result(-102));
				}
			});
			return 0;
		} else {
			// The task isn't waiting, so it must be the exact object now running, else -1.
			final QueueEntry current = worker.getCurrent();
			if (current == null || current.getTask() != task) return -1;
			
			// Only a task whose getId is 0 is detached and gets -100; any other id is returned to
			// the caller as is.
			int result = worker.cancelEntry(current, -100);
			if (result == 0) {
				handler.post(new Runnable() {
					public void run() {
						current.getTask().deliverResult(new EngineTask.Result(-100));
					}
				});
			}
			
			return result;
		}
	}
	
	class QueueEntry {
		private EngineTask task;
		private Runnable callback;
		private Runnable timeoutRunnable;
		private EngineTask.Result result;
		
		QueueEntry(EngineTask task) {
			this.task = task;
		}
		
		Runnable getCallback() {
			return callback;
		}
		
		public EngineTask.Result getResult() {
			return result;
		}
		
		Runnable getTimeoutRunnable() {
			return timeoutRunnable;
		}
		
		EngineTask getTask() {
			return task;
		}
		
		void setCallback(Runnable callback) {
			this.callback = callback;
		}
		
		void setResult(EngineTask.Result result) {
			this.result = result;
		}
		
		void setTimeoutRunnable(Runnable runnable) {
			this.timeoutRunnable = runnable;
		}
	}	
	
	class QueueWorker extends Thread {
		private QueueEntry current = null;
		private volatile boolean running = true;
		private boolean pending = false;
		
		/**
		 * Cancels the running entry's timeout, then detaches that entry only when its task id is
		 * 0, clearing its callback so a later deliver posts nothing; otherwise it returns null and
		 * the entry stays current.
		 */
		synchronized QueueEntry takeCompleted() {
			if (current == null) return null;
			handler.removeCallbacks(current.getTimeoutRunnable());
			int taskId = current.getTask().getId();
			if (taskId != 0) return null;
			QueueEntry c = current;
			c.setCallback(null);
			current = null;
			return c;
		}
		
		synchronized int cancelEntry(QueueEntry entry, int errorCode) {
			int result = -1;
			if (entry == null) entry = current;
			if (current != null) {
				handler.removeCallbacks(entry.getTimeoutRunnable());
				if (entry.equals(current)) {
					result = entry.getTask().getId();
				}					
			}
			
			if (result == 0) {
				entry.setCallback(null);
				current = null;
			}
			
			return result;
		}
		
		synchronized QueueEntry getCurrent() {
			return current;
		}
		
		/**
		 * current and the callback are cleared under the worker lock, so if a cancel already
		 * detached the entry this returns early and the result is dropped.
		 */
		void deliver(EngineTask.Result result) {
			Runnable callback;
			QueueEntry c;
			synchronized (this) {
				c = current;
				if (c == null) return;
				callback = c.getCallback();
				c.setCallback(null);
				c.setResult(result);
				handler.removeCallbacks(c.getTimeoutRunnable());
				current = null;
			}
			if (callback != null) {
				handler.post(callback);
				// Only a code 0 result of a task that is both persistent and exclusive is also
				// handed to waiting tasks with the same key.
				if (result != null && result.code == 0) {
					if (c.getTask().isPersistent()) {
						if (c.getTask().isExclusive()) {
							notifySimilar(c.getTask(), result);
						}
					}
				}
			}
		}
		
		void requestStop() {
			running = false;
		}
		
		synchronized void wakeUp() {
			pending = true;
			notify();
		}
		
		public void run() {
			while (running) {
				QueueEntry entry = pollNext();
				if (entry == null) {
					synchronized (this) {
						try {
							// pending records a wakeUp that arrived after pollNext found nothing,
							// so the worker doesn't sleep past a newly added entry.
							if (running && !pending) wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pending = false;
					}
				} else {
					synchronized (this) {
						this.current = entry;
					}
					deliver(entry.getTask().execute());
				}				
			}
		}
	}
}
