/*
 * Example of an activity talking to KURs. onCreate registers a Messenger under its LocationName
 * and sends a KU_ACTION_VERSION message. Replies reach IncomingHandler, which passes the
 * VersionResp to run. onDestroy unregisters the same Messenger.
 */
package net.ku.ku.service.newrs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import net.ku.ku.data.newrs.response.VersionResp;
import net.ku.ku.value.LocationName;

/**
 * 請求類別個別實作範例
 */
public class KURsActivityDemo extends AppCompatActivity {

    private Messenger mMessenger;
    private KURs mKURs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessenger = new Messenger(new IncomingHandler(this));
        mKURs = KURs.getInstance(getApplicationContext());
        mKURs.registerClient(mMessenger, LocationName.KURsActivityDemo);

        Message msg = Message.obtain(null, KURs.KU_ACTION_VERSION);
        mKURs.sendToServiceMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKURs.unregisterClient(mMessenger, LocationName.KURsActivityDemo);
    }

    static class IncomingHandler extends Handler {

        /**
         * A weak reference, so queued replies do not keep a finished activity alive; if it has
         * been collected, the reply is dropped.
         */
        private WeakReference<KURsActivityDemo> weakReference;

        IncomingHandler(KURsActivityDemo activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KURsActivityDemo activity = weakReference.get();
            switch (msg.what) {
                // 如果是GetVersion就交給下面的run
                case KURs.KU_ACTION_VERSION:
                    if (activity != null) activity.run((VersionResp) msg.obj);
                    break;
                default:
                    // Any code other than KU_ACTION_VERSION goes to Handler's default handling.
                    super.handleMessage(msg);
            }
        }
    }

    private void run(VersionResp obj) {}
}
