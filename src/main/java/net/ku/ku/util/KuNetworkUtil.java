/*
 * Checks connectivity before network work and, when offline, either shows a dialog at once or
 * waits on a countdown before showing one. One shared instance holds the countdown timer and
 * whether the network-change dialog is on screen. That shared state keeps repeated run calls from
 * stacking the dialog and lets a new offline run cancel a pending timer. Callers receive the
 * outcome through the NetworkListener or NetworkRetryListener callbacks.
 */
package net.ku.ku.util;

import android.content.Context;
import android.os.CountDownTimer;

import net.ku.ku.dialog.NetworkChangeDialog;
import net.ku.ku.dialog.RetryDialog;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;

public class KuNetworkUtil {

    private static KuNetworkUtil mNetwork;
    /**
     * Only one timer is tracked: run cancels it, and each new countdown replaces the stored
     * reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * True from a successful show until the dialog is dismissed; while it is true, run returns
     * without calling the listener at all.
     */
    private boolean ncdDisplay = false;

    private KuNetworkUtil() {
    }

    public static KuNetworkUtil getInstance() {
        if (mNetwork == null) {
            synchronized (KuNetworkUtil.class) {
                mNetwork = new KuNetworkUtil();
            }
        }
        return mNetwork;
    }

    public synchronized KuNetworkUtil run(Context _context, NetworkListener _listener) {
        Constant.LOGGER.debug("KuNetworkUtil ");
        if (ncdDisplay || _context == null) {
            Constant.LOGGER.debug("KuNetworkUtil nothing...");
            return this;
        }

        // When connected, the listener is called at once and must be non-null here, even though
        // the dialog callback checks it for null.
        if (Config.isConnected()) {
            Constant.LOGGER.debug("KuNetworkUtil isConnected");
            _listener.onConnected();
        } else {
            Constant.LOGGER.debug("KuNetworkUtil noNetwork");
            // While this flag stays false, runForTimer returns without arming a timer.
            Config.KU_NETWORK_STATUS = false;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            NetworkChangeDialog ncd = new NetworkChangeDialog(_context, () -> {
                if(_listener != null) {
                    _listener.onConnected();
                }
            });
            // The dismiss listener is registered before show so the flag is cleared whenever the
            // dialog closes.
            ncd.setOnDismissListener(dialog -> ncdDisplay = false);
            try {
                if (!ncdDisplay) {
                    ncd.show();
                    ncdDisplay = true;
                }
            } catch (Exception e) {
                Constant.LOGGER.error("error:{}", e.getMessage());
            }
        }
        return this;
    }

    public synchronized KuNetworkUtil runForTimer(final Context _context, final NetworkListener _listener) {
        if (_context == null) {
            return this;
        }

        if (Config.isConnected()) {
            _listener.onConnected();
            return this;
        }

        // Only an offline call made while the status flag is true arms a timer, and it flips the
        // flag to false, so later offline calls return early.
        if (!Config.KU_NETWORK_STATUS) {
            return this;
        }

        Config.KU_NETWORK_STATUS = false;
        // Counts down 10000 ms and ticks about every 3000 ms. Reconnecting on a tick cancels the
        // timer, so onFinish never shows the dialog, but the listener is not called. After 10 s
        // still offline, the message dialog appears.
        countDownTimer = new CountDownTimer(10000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (Config.isConnected()) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                SimpleMessageDialog dialog = new SimpleMessageDialog(_context);
                try {
                    dialog.show();
                } catch (Exception e) {
                    Constant.LOGGER.error("error:{}", e.getMessage());
                }

            }
        }.start();
        return this;
    }

    /**
     * Not synchronized and not gated by the status flag, so each offline call starts its own
     * countdown.
     */
    public KuNetworkUtil runForRetry(final Context _context, final NetworkRetryListener _listener) {
        if (_context == null) {
            return this;
        }

        if (Config.isConnected()) {
            _listener.onConnected();
            return this;
        }

        // Unlike runForTimer, a reconnect seen on a tick calls onConnected before cancelling.
        // After 10 s the retry dialog passes exit and retry through to the listener.
        countDownTimer = new CountDownTimer(10000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (Config.isConnected()) {
                    _listener.onConnected();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                RetryDialog dialog = new RetryDialog(_context, 1, new RetryDialog.DialogListener() {
                    @Override
                    public void onExit() {
                        _listener.onExit();
                    }

                    @Override
                    public void onRetry() {
                        _listener.onRetry();
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    Constant.LOGGER.error("error:{}", e.getMessage());
                }
            }
        }.start();
        return this;
    }

    public interface NetworkListener {

        public void onConnected();
    }

    public interface NetworkRetryListener {

        public void onExit();

        public void onRetry();

        public void onConnected();
    }
}
