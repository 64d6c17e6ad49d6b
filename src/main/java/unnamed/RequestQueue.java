package unnamed;

import java.util.Vector;

/**
 * 请求队列类。
 * 用于将业务层的网络请求放入空闲线程中异步执行，执行完毕后把响应包通过回调对象返回。
 */
public final class RequestQueue implements ResponseListener, Runnable {
    // 工作线程运行标志
    private boolean running = false;

    // 网络底层
    private NetworkClient transport = null;

    // 超时侦测间隔
    private int timeoutSeconds;

    // 最大尝试次数
    private int maxAttempts;

    // 回调对象
    private AppGameCanvas callback = null;

    // 连接超时对象
    private TimeoutWatchdog watchdog = null;

    // 请求队列
    private Vector pending = new Vector();

    // 网络传输状态
    private int state = 0;


    // 空闲状态
    private final static int STATE_IDLE = 0;

    // 输入操作阻塞状态: a failure of the send is reported, and the send is still to end
    private final static int STATE_RECEIVING = 1;

    // 网络忙碌状态，此时出错会通知回调对象
    private final static int STATE_BUSY = 2;


    /**
     * 使用默认参数构造请求队列。
     */
    public RequestQueue(AppGameCanvas cv) {
        // Defaults are a watchdog interval of 20 and one attempt per request, so a failed request
        // is not retried.
        this(20, 1, cv);
    }

    /**
     * 请求队列构造函数。
     *
     * @param timeoutSeconds 超时侦测间隔，0 表示不侦测。
     * @param retries    每个请求最大尝试次数。
     * @param cv         回调对象。
     */
    private RequestQueue(int timeoutSeconds, int retries, AppGameCanvas cv) {
        this.maxAttempts = retries;
        this.timeoutSeconds = timeoutSeconds;
        this.callback = cv;
        // 启动队列线程
        running = true;
        transport = new NetworkClient();
        new Thread(this).start();
    }


    /**
     * 工作线程主函数，该函数执行网络发送操作并把请求的响应包交给回调对象。
     */
    public final void run() {
        while (running) {
            try {
                // 如果请求队列有待处理的请求，立刻执行
                if (pending.size() > 0) {
                    Payload payload = null;
                    // 给当前payload上锁
                    synchronized (pending) {
                        // Checked again under the lock because submit() may replace the queue
                        // between the unlocked check and here.
                        if (pending.size() > 0) {
                            payload = (Payload) pending.elementAt(0);
                            pending.removeElementAt(0);
                        }
                    }
                    ResponsePacket res;

                    // Nothing is delivered when every attempt failed; that case goes through
                    // reportError() instead.
                    if ((res = execute(payload)) != null && callback != null) {
                        callback.onResponse(res);
                    }

                } // End of if (pending.size > 0)

                // The loop polls, so a request can wait up to 200 ms before it is sent.
                // Exceptions, including ones thrown by the callback, are swallowed so the worker
                // keeps running.
                Thread.sleep(200);
            }
            catch (Exception _e) {
            }
        }
    }

    /**
     * 网络忙碌时把错误通知回调对象。
     */
    private synchronized void reportError(Exception e) {
        // Only the first failure raised while a send is in progress reaches the callback (the
        // watchdog's timeout or the worker's failed send), and a callback exception is printed,
        // not rethrown.
        if (callback == null || state != STATE_BUSY) {
            return;
        }
        state = STATE_RECEIVING;
        try {
            callback.onError(e);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }




    /**
     * 收包超时处理过程。
     */
    public final void onTimeout() {
        // 取消所有连接
        cancel();
        // 通知回调对象
        reportError(new Exception("timeout"));
    }


    /**
     * 向请求队列提交一个请求。
     *
     * @param package_request 要提交的请求包
     */
    public final void submit(Payload package_request) {
        if (package_request == null) {
            return;
        }
        synchronized (pending) {
            // The queue holds at most one request: a newer submission drops any request not yet
            // taken by the worker.
            if (pending.size() > 0) {
                pending.removeAllElements();
            }
            pending.addElement(package_request);
        }
    }


    /**
     * 执行一个（阻塞式）请求。
     *
     * @param p 要发送的请求对象。
     * @return 收到的响应包或 null。
     */
    private ResponsePacket execute(Payload p) {
        ResponsePacket res = null;

        // Attempts count from 1; a maxAttempts of 0 or less sends nothing and returns null.
        for (int i = 1; i <= maxAttempts; i++) {
            try {
                // 启动超时侦测
                if (timeoutSeconds > 0) {
                    // The watchdog is created once and reused; cancel() clears it so the next send
                    // creates a new one.
                    if (watchdog == null) {
                        watchdog = new TimeoutWatchdog(this, timeoutSeconds);
                        watchdog.start();
                    }
                    watchdog.arm();
                }

                // 发送并接收
                state = STATE_BUSY; // 设置网络忙碌状态
                res = transport.sendRequest(p);
                // 停掉超时控制
                stopWatchdog();
                state = STATE_IDLE; // 释放网络发送权

                break;
            }
            catch (Exception e) {
                // 停止超时控制
                stopWatchdog();

                if (state == STATE_RECEIVING) {
                    state = STATE_IDLE;
                    break;
                }

                // 不再继续尝试
                if (i >= maxAttempts) {
                    // After the last attempt, connections close before reporting, and the report
                    // comes before the state reset below because reportError() only fires while
                    // busy.
                    cancel();
                    // 通知回调对象
                    reportError(e);
                }
                state = STATE_IDLE; // 释放网络发送权
            }
        }
        return res;
    }

    /**
     * 停止超时控制并关闭连接。
     */
    public final void cancel() {
        // Failures here are only printed, so onTimeout() still goes on to report the timeout.
        try {
            // 停止超时控制
            if (timeoutSeconds > 0 && watchdog != null) {
                watchdog.shutdown();
            }
            watchdog = null;
            // 关闭连接
            transport.closeConnections();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Only disarms, so the watchdog stays alive for the next send, unlike cancel(), which shuts it
     * down.
     */
    private void stopWatchdog() {
        if (timeoutSeconds > 0 && watchdog != null) {
            watchdog.disarm(); // 暂停超时侦测
        }
    }

}
