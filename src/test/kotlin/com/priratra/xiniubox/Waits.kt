package com.priratra.xiniubox

import android.content.Context
import android.os.Looper
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Runs the paused main looper while background work (OkHttp, threads) finishes, for at most 15 s. */
fun idleUntil(what: String, cond: () -> Boolean) {
    // 15 s from now. The condition is checked before each step, so one already true returns at
    // once.
    val end = System.currentTimeMillis() + 15000
    while (!cond()) {
        // Throws IllegalStateException naming what was awaited.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // The sleep gives background threads real time, and idleFor runs main-looper tasks due
        // within the next 100 ms.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** Waits until the app's own start-up chain (system info, then login and its ad config) has settled. */
fun awaitAppStart() {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("chapter_ad_config", Context.MODE_PRIVATE)
    idleUntil("the app's start-up chain") {
        // Any of the three logs ends the wait, so a failed ad config fetch also counts as settled.
        prefs.contains("chapter_ad_enabled") && ShadowLog.getLogs().map { it.msg }.any {
            it.startsWith("✅ 已经登录过") || it.startsWith("广告配置已保存到本地") || it.startsWith("获取广告配置失败")
        }
    }
}

/** The ad events AdBehaviorTracker sent to tracking-api.example in this test, in order. */
fun adReports() = ShadowLog.getLogsForTag("AdBehaviorTracker")
    .filter { it.msg.startsWith(">>> [请求数据] ") }.map { JSONObject(it.msg.removePrefix(">>> [请求数据] ")) }
