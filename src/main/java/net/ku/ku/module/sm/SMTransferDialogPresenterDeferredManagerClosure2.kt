package net.ku.ku.module.sm

import java.util.concurrent.ExecutorService
import net.ku.ku.module.common.jobScheduler.JobManager
import org.jdeferred2.impl.DefaultDeferredManager

object SMTransferDialogPresenterDeferredManagerClosure2 : () -> DefaultDeferredManager by {
    /**
     * The cast throws ClassCastException if JobManager.service is not an ExecutorService.
     */
    DefaultDeferredManager(JobManager.service as ExecutorService)
}
