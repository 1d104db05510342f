/*
 * Bound service that prepares the Tencent X5 web core in the background and reports over a binder
 * whether it can be loaded. onCreate allows downloads without Wi-Fi, registers itself as the TBS
 * listener and submits QbSdk.preInit to the JobManager pool. When view init finishes,
 * TBSPreInit.checkX5 runs on that pool, sets the shared isCanLoadX5 flag and starts a core
 * download when needed. Clients read the flag through canLoadX5, so they see false until checkX5
 * has stored a result. A finished install ends the process.
 */
package net.ku.ku.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.obestseed.ku.IX5Interface;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsShareManager;

import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.value.Constant;

public class PreLoadX5Service extends Service implements TbsListener {

    private boolean isCanLoadX5 = false;
    /**
     * Returns the flag's value at call time, so repeated calls can change from false to true once
     * checkX5 has run.
     */
    private IX5Interface.Stub mBinder = new IX5Interface.Stub() {

        @Override
        public boolean canLoadX5() throws RemoteException {
            return isCanLoadX5;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Constant.LOGGER.debug("onBind...");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Constant.LOGGER.debug("onUnbind...");
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Constant.LOGGER.debug("unbindService...");
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        Constant.LOGGER.debug("onDestroy...");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(this);

        preinitX5WebCore();
    }

    private void initX5() {
        QbSdk.initX5Environment(this, new TBSPreInit(this));
    }

    private void preinitX5WebCore() {
        JobManager.INSTANCE.getService().submit(() -> {
            QbSdk.preInit(this,new TBSPreInit(this));
        });
    }

    @Override
    public void onDownloadFinish(int i) {
        Constant.LOGGER.debug("i:" + i);
    }

    /**
     * Kills this service's own process whatever code i holds, so nothing after this callback runs
     * in it.
     */
    @Override
    public void onInstallFinish(int i) {
        Constant.LOGGER.debug("i:" + i);
        //exit process
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onDownloadProgress(int i) {
        Constant.LOGGER.debug("i:" + i);
    }

    class TBSPreInit implements QbSdk.PreInitCallback {

        static final int MIN_X5_CORE_VERSION = 44000;
        Context context;

        TBSPreInit(Context context) {
            this.context = context;
        }

        @Override
        public void onCoreInitFinished() {
            Constant.LOGGER.debug("net.ku.ku.dev.x5 core init finished");
        }

        @Override
        public void onViewInitFinished(boolean b) {
            Constant.LOGGER.debug(" onViewInitFinished is " + b);
            JobManager.INSTANCE.getService().submit(() -> {
                checkX5();
            });
        }

        void checkX5() {
            try {
                // With no context nothing is checked, and the flag keeps its previous value.
                if (context == null)return;

                int tbsVersion = QbSdk.getTbsVersion(context);
                int tbsShareVersion = TbsShareManager.getSharedTbsCoreVersion(context, context.getPackageName());
                // The path is built only for the log line below and is not checked on disk.
                String tbsCorePath  = context.getApplicationInfo().dataDir + "/app_tbs/core_share";
                isCanLoadX5 = QbSdk.canLoadX5(context);

                Constant.LOGGER.debug("tbsVersion:" + tbsVersion + ", tbsShareVersion:" + tbsShareVersion
                        + ", tbsCorePath:"+ tbsCorePath);
                Constant.LOGGER.debug("isTbsCoreInited:" + QbSdk.isTbsCoreInited()
                        + ", checkCanLoadX5:" + isCanLoadX5);

                //运行时检测tbs版本是否正常
                if (tbsVersion > MIN_X5_CORE_VERSION) {
                    //非预期情况导致x5 内核丢失，触发重新下载
                    if (!isCanLoadX5) {
                        // A version above MIN_X5_CORE_VERSION that still cannot load takes this
                        // branch: QbSdk.reset with true comes before the download so that the
                        // fresh download starts from a reset state.
                        Constant.LOGGER.warn("Unknow reason x5 core lose... Try re download!");
                        QbSdk.reset(context,true);
                        TbsDownloader.startDownload(context);
                    }
                } else {
                    Constant.LOGGER.debug("Try start download net.ku.ku.dev.x5 core.");
                    // Versions at or below MIN_X5_CORE_VERSION always start a download, whether or
                    // not canLoadX5 returned true.
                    TbsDownloader.startDownload(context);
                }
            } catch (Exception e) {
                // Any failure is only logged; isCanLoadX5 keeps whatever was assigned before the
                // exception.
                Constant.LOGGER.warn("x5 core download error", e);
            }
        }
    }
}
