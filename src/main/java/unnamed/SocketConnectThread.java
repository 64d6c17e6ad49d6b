/*
 * Runs connection attempts for a SocketManager on a separate thread. Each attempt starts the
 * heartbeat, marks the state -1, connects a SocketClient and stops the heartbeat; after a failure
 * it waits a second and retries until the retry limit. On success the state becomes 0, the socket
 * goes to the worker manager, the worker is started on a new thread and the listener is notified.
 * Clearing running stops further attempts, and a connection that completes afterwards is closed.
 */
package unnamed;

/**
 * 处理异步连接的线程
 *
 */
final class SocketConnectThread extends Thread {
    private SocketManager worker;
    /**
     * Tested at every loop check and again after the loop; it is package-visible so that another
     * thread can clear it.
     */
    boolean running;
    /**
     * Manager whose retry count, state, heartbeat and listener this thread drives; worker is the
     * one that receives the stream and is run on its own thread.
     */
    private SocketManager connection;

    /**
     * 构造函数，初始化线程。
     *
     * @param conn SocketManager
     * @param worker SocketManager
     */
    public SocketConnectThread(SocketManager conn, SocketManager worker) {
        connection = conn;
        this.worker = null;
        running = true;
        this.worker = worker;
    }

    /**
     * 建立Socket连接
     */
    public final void run() {
        SocketClient socket = new SocketClient();
        int retry = 1;
        SocketManager.setRetryCount(connection, retry);
        // The count starts at 1, and the finally block raises it after every attempt, including
        // those that leave by continue. Example with a limit of 3: attempts run at counts 1, 2 and
        // 3, and a failure at count 3 ends with state -2.
        while (SocketManager.getRetryCount(connection) <= SocketManager.getMaxRetry(connection) && running) {
            try {
                connection.startHeartbeat();
                SocketManager.setState(connection, -1);

                // 建立连接并创建输入/输出流
                socket.connect();

                // 连接成功，停止心跳信息。
                connection.stopHeartbeat();

                String ss = "Now end connect";

                // 状态在连接过程中被改变时重新尝试
                if (SocketManager.getState(connection) != -1) {
                    continue;
                }
                SocketManager.setState(connection, 0);

            } catch (Exception ex) {
                String ss = "connect error : " + ex.getMessage() + " Times: " +
                            SocketManager.getRetryCount(connection);
                // 出现异常，停止心跳，记录异常
                connection.stopHeartbeat();
                // On the last allowed attempt the method returns at once. The finally block still
                // runs, but the code after the loop, including clearWorker, does not.
                if (SocketManager.getRetryCount(connection) >= SocketManager.getMaxRetry(connection) && running) {
                    SocketManager.setState(connection, -2);
                    SocketManager.reportErrorTo(connection, ex, "SOCKET_ABNORMITY");
                    String failed = "Socket Connect Failed!";
                    return;
                }

                // 尝试休眠一秒钟
                try {
                    Thread.sleep(1000);
                } catch (Exception ie) {
                }
                continue;
            } finally {
                SocketManager.setRetryCount(connection, SocketManager.getRetryCount(connection) + 1);
            }
            // Reached only after state 0 has been set, which ends the loop with the connected
            // socket.
            break;
        }

        // 处理连接结果
        if (running) {
            // If the loop ran out through state-change retries, the state is not 0 and nothing is
            // started.
            if (SocketManager.getState(connection) == 0) {
                SocketManager.setStream(worker, socket);
                SocketManager.getHeartbeat(connection).setRequestTime(System.currentTimeMillis());
                SocketManager.setRunning(connection, true);
                Thread thread;
                thread = new Thread(worker);
                thread.start();
                SocketManager.notifyListener(connection);
            } else {
                String ss = "Socket Connect Failed.";
            }
        } else {
            // 已经关闭连接，连接成功需要关闭
            socket.disconnect();
        }

        // 此线程已经结束，清空连接线程
        SocketManager.clearWorker(connection, null);
    }
}
