package com.priratra.xiniubox

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the paused main looper follow real time (100 ms steps) until [condition] holds; fails after [seconds]. */
fun waitUntil(seconds: Int = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
