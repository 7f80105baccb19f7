package com.priratra.xiniubox

import android.os.Looper
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Runs the paused main looper while background work (OkHttp, threads) finishes, for at most 15 s. */
fun idleUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

private fun trackerLog(prefix: String) = ShadowLog.getLogsForTag("AdBehaviorTracker")
    .filter { it.msg.startsWith(prefix) }.map { JSONObject(it.msg.removePrefix(prefix)) }

/** The ad events AdBehaviorTracker sent to tracking-api.example in this test, in order. */
fun adReports() = trackerLog(">>> [请求数据] ")

/** The tracking server's answers to them. */
fun trackerAnswers() = trackerLog("响应结果：")
