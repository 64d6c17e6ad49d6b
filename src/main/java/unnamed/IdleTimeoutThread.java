/*
 * Polls once a second on its own thread and calls the owner's checkStatus when either of two
 * deadlines passes, then ends its loop. One deadline is for a pending request: while the owner
 * reports waiting, the seconds since requestTime move stage through 0, 1 and 2. The other is an
 * optional timer armed by startTimer, which fires once timeout milliseconds have passed since it
 * was armed. Callers and the loop share state through volatile fields and the synchronized
 * updateStartTime.
 */
package unnamed;

public final class IdleTimeoutThread extends Thread {
	/**
	 * Passing 0 only reads the start time; any other value is stored first.
	 */
	private synchronized long updateStartTime(long startTime) {
		if (startTime != 0L) {
			this.startTime = startTime;
		}
		return this.startTime;
	}
	private volatile boolean timer;
	private volatile int stage;
	public final void setRequestTime(final long requestTime) {
		this.requestTime = requestTime;
		this.stage = 0;
	}
	public final void startTimer() {
		// Re-arming a timer that is already armed keeps its original start, so repeated calls do
		// not push the deadline back.
		if (!this.timer) {
			this.timer = true;
			this.updateStartTime(System.currentTimeMillis());
		}
	}
	public final void stopTimer() {
		this.timer = false;
	}
	public final void run() {
		this.stage = 0;
		this.startTime = System.currentTimeMillis();
		while (this.running) {
			if (this.owner.isWaiting()) {
				// stage advances at 30 s and 45 s; after 60 s the owner is notified
				if (this.stage < 2) {
					this.elapsedSeconds = (System.currentTimeMillis() - this.requestTime) / 1000L;
					if ((this.elapsedSeconds >= 30L && this.stage == 0) || (this.elapsedSeconds >= 45L && this.stage == 1)) {
						++this.stage;
					}
				}
				else if ((System.currentTimeMillis() - this.requestTime) / 1000L >= 60L) {
					this.owner.checkStatus();
					this.timer = false;
					this.running = false;
					this.stage = 0;
					return;
				}
			}
			if (this.timer) {
				final long currentTimeMillis = System.currentTimeMillis();
				// For example, timeoutSeconds 20 gives 20000 ms.
				if (currentTimeMillis - this.updateStartTime(0L) > this.timeout) {
					this.owner.checkStatus();
					this.timer = false;
					this.running = false;
					this.stage = 0;
				}
			}
			try {
				sleep(1000L);
			}
			catch (InterruptedException ex) {}
		}
	}
	private SocketManager owner;
	private volatile boolean running;
	private long elapsedSeconds;
	public final void shutdown() {
		this.running = false;
	}
	private boolean reserved;
	private long startTime;
	private volatile long requestTime;
	private long timeout;
	public IdleTimeoutThread(final SocketManager owner, final int timeoutSeconds) {
		this.owner = null;
		this.timer = false;
		// Set here, not in run, so a shutdown or startTimer before the thread runs holds.
		this.running = true;
		this.stage = 0;
		this.elapsedSeconds = 0L;
		this.startTime = 0L;
		this.requestTime = 0L;
		this.reserved = false;
		this.timeout = timeoutSeconds * 1000;
		this.owner = owner;
	}
}
