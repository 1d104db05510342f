/*
 * Fragment version of the KURs client example. onViewCreated registers a Messenger under its
 * LocationName and sends KU_ACTION_VERSION. IncomingHandler passes the VersionResp reply to run.
 * onDestroyView unregisters, so registration follows the view's lifetime rather than the
 * fragment's.
 */
package net.ku.ku.service.newrs;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import java.lang.ref.WeakReference;

import net.ku.ku.AppApplication;
import net.ku.ku.data.newrs.response.VersionResp;
import net.ku.ku.value.LocationName;

/**
 * 請求類別個別實作範例
 */
public class KURsFragmentDemo extends Fragment {
    private Messenger mMessenger;
    private KURs mKURs;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMessenger = new Messenger(new IncomingHandler(this));
        // KURs is obtained with the application context, so the fragment's host activity is not
        // passed to it.
        mKURs = KURs.getInstance(AppApplication.applicationContext);
        mKURs.registerClient(mMessenger, LocationName.KURsFragmentDemo);

        Message msg = Message.obtain(null, KURs.KU_ACTION_VERSION);
        mKURs.sendToServiceMessage(msg);
    }

    static class IncomingHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep a destroyed fragment alive; if it has
         * been collected, the reply is ignored.
         */
        private WeakReference<KURsFragmentDemo> weakReference;

        IncomingHandler(KURsFragmentDemo fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            KURsFragmentDemo fragment = weakReference.get();
            switch (msg.what) {
                // 如果是GetVersion就交給下面的run
                case KURs.KU_ACTION_VERSION:
                    if (fragment != null) {
                        fragment.run((VersionResp) msg.obj);
                    }
                    break;
                default:
                    // Codes other than KU_ACTION_VERSION fall back to Handler's default handling.
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mKURs.unregisterClient(mMessenger, LocationName.KURsFragmentDemo);
    }

    private void run(VersionResp obj) {}
}
