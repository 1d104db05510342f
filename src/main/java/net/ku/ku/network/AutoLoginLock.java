package net.ku.ku.network;

import java.util.concurrent.atomic.AtomicBoolean;

import net.ku.ku.value.Constant;

/**
 * Lets threads block until an in-progress auto login finishes; clearing the flag wakes every
 * waiter.
 */
public class AutoLoginLock {

    private final Object lock = new Object();
    private final AtomicBoolean isProcessAutoLogin = new AtomicBoolean(false);

    public AutoLoginLock(boolean isDoingAutoLogin) {
        setProcessAutoLogin(isDoingAutoLogin);
    }

    public boolean isProcessAutoLogin() {
        return isProcessAutoLogin.get();
    }

    public synchronized void setProcessAutoLogin(boolean isDoing) {
        Constant.LOGGER.debug("setProcessAutoLogin:{}", isDoing);
        synchronized (isProcessAutoLogin) {
            // The flag turns false before waiters are released, so a woken thread reads false.
            if (isDoing == false) {
                try {
                    synchronized (lock) {
                        isProcessAutoLogin.set(isDoing);
                        lock.notifyAll();
                    }
                } catch (IllegalMonitorStateException e) {
                    Constant.LOGGER.error("notifyAll exception", e);
                }
            }
            isProcessAutoLogin.set(isDoing);
        }
    }

    /**
     * Waits while auto login is in progress, re-checking the flag after each wake-up.
     * Interruption ends the wait and is only logged.
     */
    public void currentThreadWait() {
        Constant.LOGGER.debug("{} start to wait auto login", Thread.currentThread().getName());
        try {
            synchronized (lock) {
                while (isProcessAutoLogin.get()) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            Constant.LOGGER.warn("Try thread:{} wait error", e);
        }
        Constant.LOGGER.debug("{} stop to wait auto login", Thread.currentThread().getName());
    }
}
