/*
 * Runs background work on one shared executor reached through a lazily built singleton. Callers
 * pass a Runnable to addTask, which hands it to a ThreadPoolExecutor whose waiting tasks sit in an
 * unbounded queue. The queue and executor are both created on first use. Any task the executor
 * refuses is put back onto that same queue.
 */
package com.melnodex.duonews.task

import com.melnodex.duonews.utils.LogUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 全局的线程池
 */
class ThreadPool private constructor() {

    private val TAG = "ThreadPool"

    private val mQueue by lazy {
        // No capacity limit, so put never blocks. Once five core threads exist, further tasks wait
        // here instead of starting new threads.
        LinkedBlockingQueue<Runnable>() // 无界队列
    }

    private val mService: ExecutorService by lazy {
        ThreadPoolExecutor(
                5,
                8,
                10,
                TimeUnit.SECONDS,
                mQueue,
                object : RejectedExecutionHandler {
                    override fun rejectedExecution(
                            runnable: Runnable?,
                            executor: ThreadPoolExecutor?
                    ) {
                        try {
                            mQueue.put(runnable)
                            val thread = Thread.currentThread()
                            LogUtil.d(
                                    TAG,
                                    "rejectedExecution: thread -- ${thread.name}"
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtil.e(TAG, "rejectedExecution : ${e.message}")
                        }
                    }

                })
    }

    companion object {
        /**
         * Synchronized lazy init builds the single instance on first access from any thread.
         */
        val instance: ThreadPool by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ThreadPool() }
    }

    fun addTask(runnable: Runnable) {
        mService.execute(runnable)
        // The logged size counts tasks still waiting in the queue, not those already running.
        LogUtil.d(TAG, "addTask: 添加任务成功 === size: ${mQueue.size}")
    }

}
