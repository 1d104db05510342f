/*
 * Handles completion callbacks for every task in one download group and decides whether the group
 * is retried. Each finished or failed task leaves the group's mTasks, and failures are also kept
 * in failTasks. The group listener hears about every file, with a flag that is true only for the
 * call that empties mTasks. Only that last call runs checkRetry, which clears matching Sleep
 * entries from the shared DownloadHelper.taskMap. It then either re-queues the whole group after a
 * delay or logs the failure and reports it to master.
 */
package net.ku.sm.util

import java.io.File
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.SmApp
import net.ku.sm.util.login.SmMasterEvent

class DownloadHelperCreateDownloadTasksClosure1x1(private val downloadGroupTask: DownloadHelper.DownloadGroupTask) : DownloadHelper.DownloadListener
{
    override fun done(task: DownloadHelper.DownloadTask, file: File)
    {
        // Removing the task before the isEmpty check is what makes the last finishing task report
        // true to the listener.
        downloadGroupTask.mTasks.remove(task)
        when
        {
            downloadGroupTask.mTasks.isEmpty() ->
            {
                downloadGroupTask.listener.success(file, true)
                // The retry check runs only after the last task of the group has reported, so it
                // sees every failure of this round.
                checkRetry()
            }
            else ->
            {
                downloadGroupTask.listener.success(file, false)
            }
        }
    }

    override fun fail(task: DownloadHelper.DownloadTask, fileName: String, t: Throwable)
    {
        downloadGroupTask.mTasks.remove(task)
        // Failures are kept apart from mTasks so checkRetry can examine them once the whole group
        // has finished.
        downloadGroupTask.failTasks.add(task)

        SmApp.logger.error("DownloadHelper run task(url: ${task.downloadUrl}) fail")

        when
        {
            downloadGroupTask.mTasks.isEmpty() ->
            {
                downloadGroupTask.listener.failure(fileName, true, t)
                checkRetry()
            }
            else ->
            {
                downloadGroupTask.listener.failure(fileName, false, t)
            }
        }

    }

    fun checkRetry()
    {
        if (downloadGroupTask.failTasks.isEmpty())
        {
            return
        }

        var canRetry = false
        val taskUrls: MutableSet<String> = mutableSetOf()
        for (task: DownloadHelper.DownloadTask in downloadGroupTask.failTasks)
        {
            // taskMap is shared across groups, so each status check and removal is done under its
            // lock.
            synchronized(DownloadHelper.taskMap)
            {
                // Only a task whose status is Sleep is dropped from taskMap and allows a retry;
                // every failed URL is still collected for the log message.
                if (DownloadHelper.taskMap[task] == DownloadHelper.DownloadStatue.Sleep)
                {
                    DownloadHelper.taskMap.remove(task)
                    canRetry = true
                }
            }
            taskUrls.add(task.downloadUrl)
        }

        // Cleared before any retry is scheduled, so the next round starts with an empty failure
        // list.
        downloadGroupTask.failTasks.clear()

        if (!canRetry)
        {
            return
        }

        //下載fail，進行重試
        val retryTime: Long? = downloadGroupTask.getRetryTime()
        // A null or non-positive retry time means the group is not retried and the failure is only
        // logged and reported.
        if (retryTime != null && retryTime > 0)
        {
            SmApp.logger.error("DownloadHelper run fail task(urls: $taskUrls) retry after ${retryTime}ms, failCount: ${downloadGroupTask.failCount}")
            // The delay runs on a JobManager worker thread, so the callback thread is not blocked
            // by the sleep.
            JobManager.service.execute {
                Thread.sleep(retryTime)

                // When refreshDomain returns a job, the group is re-added only after that job via
                // then; when it returns null, the group is re-added at once.
                downloadGroupTask.refreshDomain()
                    ?.then {
                        DownloadHelper.addTask(downloadGroupTask)
                    } ?: DownloadHelper.addTask(downloadGroupTask)
            }
        }
        else
        {
            val message = "DownloadHelper run fail task(urls: $taskUrls) without retry, failCount: ${downloadGroupTask.failCount}"
            SmApp.logger.error(message)
            SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M(message))
        }
    }

    override fun update(bytesRead: Long, contentLength: Long, done: Boolean)
    {
        //目前無作用
    }
}
