/*
 * Schedules, cancels and runs a persisted periodic job under one fixed job id. startKeepAliveJob
 * replaces any earlier job with that id, and stopKeepAliveJob removes it; both log exceptions
 * instead of throwing them. Each run starts a new thread that logs a timestamp, sleeps briefly and
 * then reports completion through jobFinished.
 */
package com.priratra.xiniubox.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log

/**
 * 保活定时任务
 */
class KeepAliveJobService : JobService() {

    companion object {
        private const val TAG = "KeepAliveJobService"
        private const val JOB_ID = 10001
        /**
         * 15 × 60 × 1000 = 900000 ms, so the success log divides by 60000 and prints 15.
         */
        private const val INTERVAL_MS = 15L * 60 * 1000 // 15分钟

        @JvmStatic
        fun startKeepAliveJob(context: Context) {
            try {
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

                // 取消旧任务
                jobScheduler.cancel(JOB_ID)

                // 创建新任务
                val componentName = ComponentName(context, KeepAliveJobService::class.java)
                // The old job with JOB_ID is cancelled before this one is built, so repeated calls
                // leave a single periodic job. It needs neither a network nor charging.
                val jobInfo = JobInfo.Builder(JOB_ID, componentName)
                    .setPeriodic(INTERVAL_MS) // 周期性执行
                    .setPersisted(true) // 设备重启后继续
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setRequiresCharging(false)
                    .build()

                // A RESULT_FAILURE is only logged and never retried here.
                val result = jobScheduler.schedule(jobInfo)
                if (result == JobScheduler.RESULT_SUCCESS) {
                    Log.i(TAG, "✅ 保活定时任务已启动,间隔: ${INTERVAL_MS / 60000}分钟")
                } else {
                    Log.e(TAG, "❌ 保活定时任务启动失败")
                }

            } catch (e: Exception) {
                Log.e(TAG, "❌ 启动保活任务异常", e)
            }
        }

        @JvmStatic
        fun stopKeepAliveJob(context: Context) {
            try {
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                jobScheduler.cancel(JOB_ID)
                Log.i(TAG, "保活定时任务已停止")
            } catch (e: Exception) {
                Log.e(TAG, "停止保活任务异常", e)
            }
        }
    }

    /**
     * Returning true keeps the job active after this method returns, until the thread calls
     * jobFinished. Passing false there means no retry; passing true after an exception asks for
     * one.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "❤️ 保活任务执行 - 提高进程优先级")

        // 在子线程执行耗时操作
        Thread {
            try {
                // 执行保活任务
                performKeepAliveTask()

                // 任务完成
                jobFinished(params, false)
                Log.d(TAG, "保活任务执行完成")

            } catch (e: Exception) {
                Log.e(TAG, "保活任务执行异常", e)
                // 任务失败,稍后重试
                jobFinished(params, true)
            }
        }.start()

        return true // 返回true表示任务在运行中
    }

    /**
     * Returning true asks the scheduler to reschedule the job when the system stops it before
     * jobFinished is called.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        Log.w(TAG, "⚠️ 保活任务被系统停止")
        // 返回true表示需要重新调度任务
        return true
    }

    /**
     * 执行保活任务
     */
    private fun performKeepAliveTask() {
        Log.d(TAG, "执行保活心跳 - ${System.currentTimeMillis()}")

        // 模拟轻量级操作
        Thread.sleep(100)
    }
}
