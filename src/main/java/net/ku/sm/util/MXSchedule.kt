/*
 * Runs named tasks at fixed intervals from a single background thread that polls them in a loop
 * and launches each due task through PromiseD. Callers never add to or delete from the running
 * task map directly: new tasks wait in newRegisterTasks and marked tasks wait in removingTask, and
 * the loop drains both at the top of each pass. start() builds a fresh thread and adds a
 * once-a-minute diagnostic task, stop() interrupts the thread and cancels each task's latest
 * PromiseD, and shutdown() also clears all tasks.
 */
package net.ku.sm.util

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import net.ku.ku.module.common.jobScheduler.PromiseD
import org.slf4j.LoggerFactory

class MXSchedule(val name: String? = null) {
    companion object {
        /**
         * Each new instance increments this shared counter without synchronization.
         */
        var count = 0
    }

    private val logger = LoggerFactory.getLogger(javaClass)
    private var scheduleThread: Thread? = null
    private val tasks = ConcurrentHashMap<String, ScheduleTask>()
    private val newRegisterTasks = ConcurrentHashMap<String, ScheduleTask>()
    private val removingTask = Collections.synchronizedSet(mutableSetOf<String>())
    private val isStart = AtomicBoolean(true)
    /**
     * Taken once at construction, so the first instance with no name gets a thread called
     * "Schedule1".
     */
    private val num = ++count
    fun dump() = "${scheduleThread?.name} tasks:" + StringBuilder().let {
        for (kV in this.tasks) {
            it.append(kV.key + ",")
        }
        it
    }.toString()

    private fun newScheduleThread(): Thread {
        return object : Thread("${name?:""}Schedule$num") {
            override fun run() {
                try {
                    // The loop has no sleep or wait between passes, so it spins for as long as the
                    // scheduler runs.
                    while (isStart.get() && !isInterrupted) {
                        if (newRegisterTasks.isNotEmpty()) {
                            logger.info("add newRegisterTasks to tasks. it:${newRegisterTasks.size}")
                            // Each staged task moves into tasks and replaces any running task that
                            // has the same name.
                            newRegisterTasks.forEach { (key, _) ->
                                newRegisterTasks.remove(key)?.also { tasks[key] = it }
                            }
                        }
                        if (removingTask.isNotEmpty()) {
                            removingTask.forEach {
                                tasks.remove(it)
                            }
                            removingTask.clear()
                        }
                        if (tasks.isNotEmpty()) {
                            for (task in tasks) {
                                if (!isStart.get() || isInterrupted) {
                                    break
                                }
                                if (task.value.isPostDoEvent) {
                                    continue
                                }
                                // Marked tasks are only queued here and deleted at the start of
                                // the next pass, so tasks is not changed while this loop walks it.
                                if (task.value.isMarkRemove) {
                                    removingTask.add(task.key)
                                    continue
                                }
                                // A zero initial delay with no earlier run means the task is
                                // launched on its first pass.
                                if (0L == task.value.initialDelayInMillis) {
                                    if (0L == task.value.preExecTime) {
                                        postDoEvent(task.value)
                                        continue
                                    }
                                } else if (0L == task.value.preExecTime) {
                                    // shift the last run time so the first run happens after the initial delay
                                    task.value.preExecTime =
                                        System.currentTimeMillis() + task.value.initialDelayInMillis - task.value.intervalInMillis
                                    continue
                                }
                                // Example: with a 5000 ms delay and a 1000 ms interval,
                                // preExecTime becomes now+4000, so this check first passes at
                                // now+5000.
                                if (System.currentTimeMillis() - task.value.preExecTime >= task.value.intervalInMillis) {
                                    postDoEvent(task.value)
                                }
                            }
                        }
                    }
                } catch (t: Throwable) {
                    logger.warn("${this.name} occur error", t)
                }
            }
        }
    }

    /**
     * preExecTime records when the task was launched, so each interval counts from the previous
     * launch rather than from when the function finished.
     */
    private fun postDoEvent(task: ScheduleTask) {
        task.isPostDoEvent = true
        task.preExecTime = System.currentTimeMillis()
        // Only the latest PromiseD is kept, so stop() can cancel only the most recent run of each
        // task.
        task.promiseD = PromiseD.of {
            task.function.invoke(this)
        }
        task.isPostDoEvent = false
    }

    @Synchronized
    fun start() {
        // Calling start again first stops the running thread, so two loops never share the same
        // maps.
        scheduleThread?.also {
            stop()
        }
        scheduleThread = newScheduleThread()
        // The diagnostic task is staged before the thread starts and replaces any earlier one with
        // the same name on each restart.
        scheduleWithFixedDelay(60000L, 60000L, "scheduleCk") {
            logger.debug("scheduleCk:" + dump())
        }
        // This is needed because stop() cleared the flag, and without it the new loop would exit
        // at once.
        isStart.set(true)
        scheduleThread?.start()
    }

    @Synchronized
    fun stop() {
        isStart.set(false)
        try {
            scheduleThread?.interrupt()
        } catch (e: Throwable) {
        }
        // stop() keeps the tasks and their preExecTime values, so a later start() resumes them.
        scheduleThread = null
        synchronized(tasks) {
            tasks.forEach {
                try {
                    it.value.promiseD?.cancel("scheduleStop")
                } catch (e: Throwable) {
                    logger.warn("scheduleStop error", e)
                }

            }
        }
    }

    @Synchronized
    fun shutdown() {
        stop()
        synchronized(tasks) {
            tasks.clear()
        }
        newRegisterTasks.clear()
    }

    fun schedule(intervalInMillis: Long, taskName: String? = null, function: suspend CoroutineScope.() -> Unit) {
        scheduleWithFixedDelay(0L, intervalInMillis, taskName, function)
    }

    fun scheduleWithFixedDelay(
        initialDelayInMillis: Long,
        intervalInMillis: Long,
        taskName: String? = null,
        function: suspend CoroutineScope.() -> Unit,
    ) {
        val task = ScheduleTask(
            initialDelayInMillis = initialDelayInMillis,
            intervalInMillis = intervalInMillis,
            function = function,
            taskName = taskName ?: function.hashCode().toString()
        )
        newRegisterTasks[task.taskName] = task
    }

    /**
     * A staged task is only flagged, and the loop drops it after moving it into tasks; an unknown
     * name is ignored.
     */
    fun removeSchedule(taskName: String) {
        if (newRegisterTasks.isNotEmpty()) {
            newRegisterTasks[taskName]?.also {
                it.isMarkRemove = true
                return
            }
        }
        if (tasks.isNotEmpty()) {
            tasks[taskName]?.also {
                it.isMarkRemove = true
            }
        }
    }

    /**
     * The schedule thread keeps changing preExecTime, isPostDoEvent and promiseD while the task
     * runs.
     */
    data class ScheduleTask(
        val initialDelayInMillis: Long,
        val intervalInMillis: Long,
        var preExecTime: Long = 0L,
        var isPostDoEvent: Boolean = false,
        val function: suspend CoroutineScope.() -> Unit,
        val taskName: String,
        var isMarkRemove: Boolean = false,
        var promiseD: PromiseD<*>? = null,
    )
}
