/*
 * Base class for units of work run by EngineTaskQueue: a subclass supplies execute, deliverResult
 * and getId, and passes persistence, exclusivity and a delay to the constructor. The variadic
 * constructor writes its items through Java serialization and keeps the output of
 * app.crypto.Sha.sha1 over those bytes as a key, which matchesKey compares so the queue can spot
 * repeated requests of the same class.
 */
package com.telsarix.enginesdk;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public abstract class EngineTask {
	private boolean persistent;
	private boolean exclusive;
	private long delay;
	
	/**
	 * A null key means this task never matches another one.
	 */
	private byte[] key;
	
	protected EngineTask(boolean persistent, boolean exclusive, long delay) {
		this.persistent = persistent;
		this.exclusive = exclusive;
		this.delay = delay;
		
		// 키가 없으므로 동일 task 여부를 체크하지 않는다.
		this.key = null;
	}
	
	/**
	 * Needs a key on this task, the same concrete class and equal key bytes; a null key on t
	 * compares unequal, and tasks of two different subclasses built from equal items still don't
	 * match.
	 */
	boolean matchesKey(EngineTask t) {
		if (key == null) return false;
		if (getClass().equals(t.getClass()) == false) return false;
		return Arrays.equals(key, t.key);
	}
	
	long getDelay() {
		return this.delay;
	}
	
	boolean isPersistent() {
		return this.persistent;
	}
	
	boolean isExclusive() {
		return this.exclusive;
	}
	
	protected abstract Result execute();
		
	protected abstract void deliverResult(Result result);
	
	protected abstract int getId();
	
	protected EngineTask(boolean persistent, boolean exclusive, long delay, Object... items) throws IllegalArgumentException {
		this.persistent = persistent;
		this.exclusive = exclusive;
		this.delay = delay;
		
		// 아이템으로 키를 만들어서 키로 동일 작업 실행 여부를 체크한다.
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream outStream = new ObjectOutputStream(byteStream);
			for (Object o: items) {
				// A non-serializable item throws IllegalArgumentException, which the first catch
				// rethrows; any other failure while serializing or hashing leaves the key null
				// instead.
				if (o instanceof Serializable == false) {
					throw new IllegalArgumentException(o.getClass() + " is not serializable");
				}
				outStream.writeObject(o);
			}
			this.key = app.crypto.Sha.sha1(byteStream.toByteArray());
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			this.key = null;
		}
	}
	
	protected static class Result {
		public final int code;
		final Object payload;
		
		Result(int code) {
			this.code = code;
			this.payload = null;
		}
		
		public Result(int code, Object payload) {
			this.code = code;
			this.payload = payload;
		}
	}

}
