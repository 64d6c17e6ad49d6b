/*
 * A thread that checks every 100 ms and, once armed for longer than the timeout, calls the
 * listener's onTimeout and disarms itself; shutdown or an interrupt ends it.
 */
package unnamed;

public final class TimeoutWatchdog extends Thread {
	private long timeoutMs;
	private ResponseListener listener;
	private long lastTouch;
	private volatile boolean running = false;
	private volatile boolean armed = false;
	private boolean stopped = false;

	public TimeoutWatchdog(ResponseListener listener, int timeoutSeconds) {
		this.timeoutMs = timeoutSeconds * 1000;
		this.listener = listener;
		this.armed = false;
		// Set here, not in run, so a shutdown before the thread runs still stops it.
		this.running = true;
	}

	public final void run() {
		while (this.running) {
			if (this.armed) { // 守护计时器是否已启动
				// For example, 15 seconds gives 15000 ms, so it fires at the first check after
				// that, up to about 100 ms late.
				if (System.currentTimeMillis() - this.lastTouch > this.timeoutMs) {
					this.listener.onTimeout();
					armed = false;
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						this.running = false;
					}
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
					this.running = false;
				}
			}
		}
	}
	
	/**
	 * 未启动时将起始时间初始化为当前的时间
	 */
	public final void arm() {
		// Arming again while armed keeps the old start, so repeated calls do not extend the
		// timeout.
		if (!this.armed) {
			this.lastTouch = System.currentTimeMillis();
			this.armed = true;
		}
	}


	public final void disarm() {
		this.armed = false;
	}

	public final void shutdown() {
		this.running = false;
		this.armed = false;
		synchronized (this) {
			notifyAll();
		}
	}
}
