package unnamed;

/**
 * Told by TimeoutWatchdog when a request got no reply in time.
 */
public interface ResponseListener {
    public abstract void onTimeout();
}
