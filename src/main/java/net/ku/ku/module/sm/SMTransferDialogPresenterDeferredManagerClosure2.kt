/*
 * A singleton factory; each call creates a new DefaultDeferredManager that runs its tasks on
 * JobManager.service.
 */
package net.ku.ku.module.sm

import net.ku.ku.module.common.jobScheduler.JobManager
import org.jdeferred2.impl.DefaultDeferredManager

object SMTransferDialogPresenterDeferredManagerClosure2 : () -> DefaultDeferredManager by {
    DefaultDeferredManager(JobManager.service)
}
