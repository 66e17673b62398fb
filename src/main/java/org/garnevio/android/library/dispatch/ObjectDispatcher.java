/*
 * Queues objects and hands them one at a time, in arrival order, to a DispatchCallback on a
 * background daemon thread. add starts that thread on first use and wakes it. The thread waits on
 * the shared lock while the queue is empty or dispatching is paused, and drains the whole queue
 * each time it wakes. shutdown is one-way: it blocks further adds and asks the thread to stop.
 * When called from another thread, shutdown waits until the thread has delivered what was left.
 */
package org.garnevio.android.library.dispatch;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * 对象分发器
 * 统一管理Object，处理对象类型为泛型
 * 采用先进先出的队列的方式，统一进行对象的处理。
 * 处理对象的动作，由DispatchCallback来实现。
 * 
 * 注：
 * 由于采用对象处理的公共线程方式，
 * 所以如果DispatchCallback的接口函数过于耗时，则对象处理的排序会受到影响。
 * 
 * 可以启动和停止，类似单线程池
 * 
 */
public class ObjectDispatcher<T> {

	/* 
	 * 处理线程
	 */
	private DispatchThread dispatchThread = null;
	
	/* 
	 * Object队列
	 */
	private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();
	
	/* 
	 * 队列处理锁
	 */
	private Object lock = new Object();
	
	/* 
	 * 回调接口实现对象
	 */
	private DispatchCallback<T> listener = null;
	
	/* 
	 * 是否立即分发
	 */
	private boolean dispatchNow = true;
	
	/* 
	 * 当前Object缓存
	 */
	private T currentObject = null;
	
	/* 
	 * 停止锁
	 */
	private CountDownLatch shutdownLatch = null;
	
	/* 
	 * 正在关闭的状态标识
	 */
	private boolean closing = false;
	
	/* 
	 * 已关闭的状态标识
	 */
	private volatile boolean shutdownFlag = false;
	
	/**
	 * With a null listener, add ignores every object.
	 */
	public ObjectDispatcher(DispatchCallback<T> listener, boolean dispatchNow) {
		super();
		this.listener = listener;
		this.dispatchNow = dispatchNow;
	}
	
	/**
	 * 暂停、恢复处理对象
	 */
	public void setDispatchNow(boolean dispatchNow) {
		// Only the flag changes here; after resuming, objects queued during the pause wait until
		// wakeDispatchThread or a new add wakes the thread.
		if ( !shutdownFlag ) {
			this.dispatchNow = dispatchNow;
		}
	}
	
	/**
	 * 队列长度
	 */
	public int getQueueSize() {
		int count = 0;
		
		if ( queue != null ) {
			count = queue.size();
		}
		
		return count;
	}
	
	/**
	 * 是否已进行线程关闭
	 */
	public boolean isShutdown() {
		return shutdownFlag;
	}
	
	/**
	 * 唤醒处理线程
	 */
	public void wakeDispatchThread() {
		if ( !shutdownFlag && dispatchThread != null ) {
			synchronized( lock ){
				lock.notify();
			}
		}
	}
	
	/**
	 * 启动处理线程
	 */
	public void startDispatchThread() {
		// Before starting a fresh thread, removes from the queue the object a previous thread was
		// dispatching when it stopped, so that object is not delivered again.
		if ( !shutdownFlag ) {
			// remove上次执行异常的对象
			if ( currentObject != null ) {
				if ( queue.contains(currentObject) ) {
					queue.remove(currentObject);
				}
			}
			
			this.dispatchThread = null;
			this.dispatchThread = new DispatchThread();
			this.dispatchThread.setName("ObjectDispatchThread");
			this.dispatchThread.setDaemon(true);
			this.dispatchThread.start();
		}
	}
	
	/**
	 * 添加对象
	 */
	public void add(T obj) {
		if ( !shutdownFlag && !closing ) {
			if ( listener != null && obj != null ) {
				// The first accepted object creates and starts the thread.
				if ( dispatchThread == null ) {
					dispatchThread = new DispatchThread();
					dispatchThread.setName("ObjectDispatchThread");
					dispatchThread.setDaemon(true);
					dispatchThread.start();
				}
				
				// Offering and notifying under the lock pairs with the thread's locked recheck, so
				// an object added just before the thread waits still wakes it.
				synchronized( lock ) {
					queue.offer(obj);
					lock.notify();
				}
			}
		}
	}
	
	/**
	 * 关闭和停止Dispatch
	 * 
	 */
	public void shutdown() {
		if ( !shutdownFlag ) {
			shutdownFlag = true;
			closing = true;
			
			Thread nowThread = Thread.currentThread();
			
			if ( dispatchThread != null ) {
				// 假如不是dispatch线程，则采用下面的方式停止
				if ( nowThread != null && !nowThread.getName().equals(dispatchThread.getName()) ) {
					synchronized( lock ) {
						// The latch exists before the stop flag is set, so the thread finds it
						// when it finishes and counts it down, which releases the waiting caller.
						shutdownLatch = new CountDownLatch(1);
						dispatchThread.setStopRequested(true);
						lock.notify();
					}
					
					try {
						shutdownLatch.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	class DispatchThread extends Thread {
		private volatile boolean stopRequested = false;
		public DispatchThread() {
			super();
		}
		
		public void setStopRequested(boolean stopRequested) {
			this.stopRequested = stopRequested;
		}
		
		public void run() {
			while ( !stopRequested ) {
				if ( !stopRequested && ( ( !dispatchNow ) || queue.isEmpty() ) ) {
					synchronized( lock ) {
						// The second check inside the lock catches an add or stop request that
						// arrived after the first check, so its notify is not missed.
						if ( !stopRequested && ( ( !dispatchNow ) || queue.isEmpty() ) ) {
							try {
								lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				if ( dispatchNow ) {
					// clear queue
					while ( !queue.isEmpty() ) {
						T obj = queue.poll();
						if ( obj != null ) {
							currentObject = obj;
							listener.onDispatch(obj);
							currentObject = null;
							queue.remove(obj);
						}
					}
				}
			}
			
			// clear queue			
			while ( !queue.isEmpty() ) {
				T obj = queue.poll();
				if ( obj != null ) {
					currentObject = obj;
					listener.onDispatch(obj);
					currentObject = null;
					queue.remove(obj);
				}
			}
			
			if ( shutdownLatch != null ) {
				shutdownLatch.countDown();
			}
		}
	}
}
