package ext;

/**
 * A non-reentrant mutual-exclusion lock that any thread may release.
 */
public class Lock {
    private boolean mLocked = false;

    public synchronized void lock() throws InterruptedException {
        while (mLocked) {
            wait();
        }
        mLocked = true;
    }

    public synchronized void unlock() {
        mLocked = false;
        notify();
    }
}
