/*
 * Turns NovLog events into analytics events built with EventBuilder, and createEvent tags every
 * one of them with interface_type api. ENTER_PAGE and STAY_PAGE share pageEnterTime and
 * pageVisible. Entering a page records the time. A later stay reports the elapsed time once and
 * then clears the flag. Any other event value reports nothing.
 */
package com.bytedance.sdk.djx.proguard2.story

import android.os.SystemClock
import com.bytedance.sdk.djx.proguard2.event.EventBuilder
import com.bytedance.sdk.nov.api.model.NovLog
import com.bytedance.sdk.nov.api.model.NovLogEvent

// / 分析上报
internal object EventReporter {
    /**
     * Milliseconds from elapsedRealtime at the last page entry. That clock is monotonic, so
     * wall-clock changes do not skew the stay time.
     */
    private var pageEnterTime = 0L

    /**
     * True from ENTER_PAGE until the first STAY_PAGE after it.
     */
    private var pageVisible = false

    fun reportEvent(log: NovLog) {
        when (log.event) {
            NovLogEvent.APP_ACTIVATE -> {
                createEvent("app_activate")
                    .put("content_style", "dev_story")
                    .send()
            }
            NovLogEvent.CLIENT_SHOW -> {
                createEvent("client_show")
                    .put("book_id", log.story?.id ?: 0)
                    .put("category_id", log.story?.categoryId ?: 0)
                    .send()
            }
            NovLogEvent.ENTER_PAGE -> {
                pageEnterTime = SystemClock.elapsedRealtime()
                pageVisible = true

                createEvent("enter_category")
                    .put("pos_name", "listpage")
                    .send()
            }
            NovLogEvent.STAY_PAGE -> {
                if (pageVisible) {
                    // Example: an entry at 10000 ms and a stay at 13500 ms report 3500.
                    val stayPageTime = SystemClock.elapsedRealtime() - pageEnterTime
                    createEvent("stay_category")
                        .put("pos_name", "listpage")
                        .put("stay_time", stayPageTime)
                        .send()

                    // Clearing the flag means a second STAY_PAGE is skipped until a new ENTER_PAGE
                    // arrives.
                    pageVisible = false
                    pageEnterTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * Shared base for every event sent above.
     */
    private fun createEvent(name: String): EventBuilder {
        return EventBuilder
            .create(name).put("interface_type", "api")
    }
}
