/*
 * Keeps one socket stream open and moves packets both ways on a polling loop. start replaces any
 * old stream and starts a SocketConnectThread. The loop in run receives a packet, hands it to the
 * listener as a ResponsePacket, then sends at most one queued packet and sleeps 10 ms. state is -2
 * when closed, must be 0 or more for isConnected, and rises by 2 during a receive and by 4 during
 * a send. An IdleTimeoutThread timer runs around each receive, cleanup flushes the queue, stops
 * the heartbeat and disconnects, and package static helpers let other classes set the stream,
 * state, running flag and retry count.
 */
package unnamed;

import java.util.Vector;

public final class SocketManager implements Runnable {
    private SocketClient stream = null;
    private int heartbeatSeconds;
    private int maxRetry;
    private AppGameCanvas listener = null;
    private int retryCount;
    private int state;
    /**
     * Created on the first startHeartbeat; cleanup shuts it down and drops it.
     */
    private IdleTimeoutThread heartbeat = null;
    private boolean running = false;
    /**
     * After enqueue it holds at most one packet, because enqueue replaces anything unsent; access
     * is guarded by its own lock.
     */
    private Vector sendQueue = new Vector();
    private byte[] pendingData = null;
    private SocketConnectThread worker = null;

    public SocketManager(AppGameCanvas canvas) {
        this(60, 1, canvas);
    }

    /**
     * The arguments are not used: the heartbeat is 60 seconds with one retry, and state -2 keeps
     * isConnected false until another class sets state.
     */
    private SocketManager(int seconds, int retries, AppGameCanvas canvas) {
        this.heartbeatSeconds = 60;
        this.maxRetry = 1;
        this.listener = canvas;
        this.state = -2;
    }

    public final void run() {
        // start() gives the manager a new stream, which ends this loop.
        SocketClient own = this.stream;
        while(this.running && this.stream == own) {
            try {
                byte[] data;
                // receive returns null when not connected or after an error it has already
                // reported, so the loop keeps polling.
                if((data = this.receive()) != null && data.length > 0) {
                    this.heartbeat.setRequestTime(System.currentTimeMillis());
                    if(this.listener != null) {
                        ResponsePacket packet;
                        (packet = new ResponsePacket()).onReceive(data);
                        this.listener.onResponse(packet);
                    }
                }

                // At most one packet is sent per pass, after any receive.
                if(this.sendQueue.size() > 0) {
                    // A local, as cleanup() sends through pendingData on its own thread.
                    byte[] packet;
                    synchronized(this.sendQueue) {
                        packet = (byte[])this.sendQueue.elementAt(0);
                        this.sendQueue.removeElementAt(0);
                    }

                    this.sendBytes(packet, packet.length);
                }

                Thread.sleep(10L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Both error kinds reach the listener the same way, through onTimeout; the message text is not
     * passed on.
     */
    private void reportError(String message) {
        if(this.listener != null) {
            new Exception(message);
            this.listener.onTimeout(this);
        }

    }

    /**
     * Stops the previous connect thread by clearing its running flag, drops the old stream (which
     * ends the run loop on it), then starts a new one.
     */
    public final void start() {
        if(this.worker != null && this.worker.isAlive()) {
            this.worker.running = false;
        }

        if(this.stream != null) {
            this.stream.disconnect();
            this.stream = null;
        }

        this.worker = new SocketConnectThread(this, this);
        this.worker.start();
    }

    /**
     * True while the receive loop runs, so the heartbeat's idle clock counts.
     */
    public final boolean isWaiting() {
        return this.running;
    }

    public final boolean isConnected() {
        // Connected means state is at least 0 and a stream exists; for example, state -1 or -2
        // reads as not connected.
        return this.state < 0 || this.stream == null?false:true;
    }

    private byte[] receive() {
        if(!this.isConnected()) {
            return null;
        } else {
            byte[] data = null;

            try {
                // state goes up by 2 for the call and back down in finally; for example, 0 becomes
                // 2 while receiving and 0 again after.
                this.state += 2;
                // The heartbeat timer runs only while the stream is receiving.
                this.startHeartbeat();
                data = this.stream.receive();
                this.stopHeartbeat();
            } catch (Exception ex) {
                this.stopHeartbeat();
                // The message text picks the reported label.
                if("PACKAGE_ILLEGIMATE".equals(ex.getMessage())) {
                    this.reportError("PACKAGE_ILLEGIMATE");
                } else {
                    this.reportError("SOCKET_ABNORMITY");
                }
            } finally {
                this.state -= 2;
            }

            return data;
        }
    }

    public final void enqueue(byte[] data) {
        // Data offered while not connected is dropped without notice.
        if(!this.isConnected()) {
            String message = "Socket is not available.";
        } else {
            if(data == null) {
                return;
            }

            synchronized(this.sendQueue) {
                // A new packet replaces any unsent one, so only the latest request goes out.
                if(this.sendQueue.size() > 0) {
                    this.sendQueue.removeAllElements();
                }

                this.sendQueue.addElement(data);
            }
        }
    }

    private boolean sendBytes(byte[] data, int length) {
        if(!this.isConnected()) {
            String message = "Socket is not available.";
            return false;
        } else {
            try {
                // For example, state 0 reads 4 during the send and 0 after it; a failure sets -2,
                // and finally skips the decrement at -2, so the closed value stays.
                this.state += 4;
                this.stream.send(data, length);
                new StringBuffer("Socket sent data ").append(length).append(" bytes.").toString();
            } catch (Exception ex) {
                this.state = -2;
                this.stopHeartbeat();
                this.reportError("SOCKET_ABNORMITY");
                String message = "Socket send data failed.";
                return false;
            } finally {
                if(this.state > -2) {
                    this.state -= 4;
                }

            }

            return true;
        }
    }

    public final void cleanup() {
        try {
            String message = "...Socket cleanup";
            // Clears the connect thread's running flag rather than waiting for the thread to end.
            if(this.worker != null && this.worker.isAlive()) {
                this.worker.running = false;
            }

            // Unsent packets are sent before closing, but only while still connected, since
            // sendBytes checks that first.
            synchronized(this.sendQueue) {
                while(this.sendQueue.size() > 0) {
                    this.pendingData = (byte[])this.sendQueue.elementAt(0);
                    this.sendQueue.removeElementAt(0);
                    this.sendBytes(this.pendingData, this.pendingData.length);
                    this.pendingData = null;
                }
            }

            if(this.heartbeatSeconds > 0 && this.heartbeat != null) {
                this.heartbeat.shutdown();
            }

            this.heartbeat = null;
            this.running = false;
            if(this.stream != null) {
                this.stream.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Whatever failed above, the manager ends closed with an empty queue.
            this.state = -2;
            synchronized(this.sendQueue) {
                this.sendQueue.removeAllElements();
            }

        }

    }

    public final void startHeartbeat() {
        if(this.heartbeatSeconds > 0) {
            if(this.heartbeat == null) {
                this.heartbeat = new IdleTimeoutThread(this, this.heartbeatSeconds);
                this.heartbeat.start();
            }

            // Each call restarts the timer on the one heartbeat thread.
            this.heartbeat.startTimer();
        }

    }

    public final void stopHeartbeat() {
        if(this.heartbeatSeconds > 0 && this.heartbeat != null) {
            this.heartbeat.stopTimer();
        }

    }

    /**
     * A live connection reports the timeout to the listener; state -1 cleans up and reports only
     * when retryCount has reached maxRetry, which is 1; other states do nothing.
     */
    public final void checkStatus() {
        if(this.isConnected()) {
            if(this.listener != null) {
                this.listener.onSocketTimeout(this);
            }
        } else if(this.state == -1) {
            this.cleanup();
            if(this.retryCount >= this.maxRetry && this.listener != null) {
                this.listener.onSocketTimeout(this);
            }
        }

    }

    static void setRetryCount(SocketManager manager, int count) {
        manager.retryCount = count;
    }

    static int getRetryCount(SocketManager manager) {
        return manager.retryCount;
    }

    static int getMaxRetry(SocketManager manager) {
        return manager.maxRetry;
    }

    static void setState(SocketManager manager, int state) {
        manager.state = state;
    }

    static int getState(SocketManager manager) {
        return manager.state;
    }

    static void reportErrorTo(SocketManager manager, Exception error, String message) {
        manager.reportError(message);
    }

    static void setStream(SocketManager manager, SocketClient client) {
        manager.stream = client;
    }

    static IdleTimeoutThread getHeartbeat(SocketManager manager) {
        return manager.heartbeat;
    }

    static void setRunning(SocketManager manager, boolean running) {
        manager.running = true;
    }

    static void notifyListener(SocketManager manager) {
        if(manager.listener != null) {
            manager.listener.resendRequest(manager);
        }

    }

    static void clearWorker(SocketManager manager, SocketConnectThread thread) {
        manager.worker = null;
    }
}
