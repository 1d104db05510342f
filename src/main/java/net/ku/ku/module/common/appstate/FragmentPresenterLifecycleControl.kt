/*
 * Declares a singleton LifecycleObserver whose only member is a shared SLF4J logger.
 */
package net.ku.ku.module.common.appstate

import androidx.lifecycle.LifecycleObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Fragment 生命週期管理器
 */
object FragmentPresenterLifecycleControl : LifecycleObserver {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)

}
