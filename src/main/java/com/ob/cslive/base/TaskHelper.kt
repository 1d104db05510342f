/*
 * Runs AsyncTask instances on one of four executors: a private single-thread executor for strict
 * order, a private three-thread pool for bounded parallelism, AsyncTask's shared thread pool, or
 * AsyncTask's serial executor. Only executeSerial adds tasks to taskList, and only on API 11 and
 * above, so cancelAllTask reaches only those tasks.
 */
package com.ob.cslive.base

import android.os.AsyncTask
import android.os.Build
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService

/**
 * 執行緒輔助工具類
 * */
object TaskHelper {
    /**
     * The three executors live as long as this object, and nothing here shuts them down.
     */
    private var SINGLE_TASK_EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()
    private var LIMITED_TASK_EXECUTOR: ExecutorService = Executors.newFixedThreadPool(3)
    private var FULL_TASK_EXECUTOR: ExecutorService = Executors.newCachedThreadPool()
    var taskList: MutableList<AsyncTask<*, *, *>> = ArrayList()

    /**
     * 使用單一執行緒，用來執行要保持順序的task(callback)
     */
    fun <P, T> executeSingle(task: T?, vararg params: P) where T : AsyncTask<P, *, *>{
        // A null task throws NullPointerException at the !! before anything is queued.
        task!!.executeOnExecutor(SINGLE_TASK_EXECUTOR, *params)
    }

    /**
     * 使用限制數量執行緒
     */
    fun <P,T> executelimit(task: T?, vararg params: P)  where T: AsyncTask<P, *, *>{
        task!!.executeOnExecutor(LIMITED_TASK_EXECUTOR, *params)
    }

    /**
     * 使用AsyncTask內建的執行緒池
     * */
    fun <P, T> execute(task: T?, vararg params: P) where T : AsyncTask<P, *, *>{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Before API 11 the platform's execute() is used, and its default scheduling applies.
            task!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *params)
        } else {
            task!!.execute(*params)
        }
    }

    /**
     * 串聯執行，用在有順序關係的Task，背後機制為先放入queue中，一個執行完才會執行下一個
     * 可想成順序起見一次只跑一個Thread
     */
    fun <P, T> executeSerial(task: T?, vararg params: P) where T : AsyncTask<P, *, *> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task!!.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, *params)
            // The task is recorded after it is started; tasks started on the pre-API 11 branch are
            // never recorded.
            taskList.add(task)
        } else {
            task!!.execute(*params)
        }
    }

    /**
     * 用來取消所有Task，釋放Task資源的時候調用
     */
    fun cancelAllTask() {
        for (task in taskList) {
            if (task != null) {
                if (!task.isCancelled) {
                    // cancel(true) also interrupts the worker thread if the task is already
                    // running.
                    task.cancel(true)
                }
            }
        }
        // The list is cleared after the loop, so cancelled and finished tasks are no longer
        // referenced.
        taskList.clear()
    }
}
