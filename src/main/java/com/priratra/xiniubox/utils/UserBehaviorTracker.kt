/*
 * Keeps one shared UserBehaviorTracker per process and defines the enums that callers pass to
 * describe a behavior: the module it belongs to, its type, the kind of target it hits and where it
 * was triggered. getInstance creates the tracker lazily with double-checked locking over a
 * volatile field, so every caller reaches the same object.
 */
package com.priratra.xiniubox.utils

import android.content.Context

/**
 * 用户行为上报（兼容 java 的壳）
 */
class UserBehaviorTracker {

    /**
     * 上报模块枚举
     */
    enum class BehaviorModule {
        OTHER,
        BOOKSHELF,
        STORE,
        SETTINGS
    }

    /**
     * 行为类型枚举
     */
    enum class BehaviorType {
        USER_INTO
    }

    /**
     * 目标类型枚举
     */
    enum class BehaviorTargetType {
        CONTENT,
        PAGE
    }

    /**
     * 触发点枚举
     */
    enum class TriggerPoint {
        READ_VIEW,
        NOVEL_BOOK_SHELF,
        USER_INFO_PREAD_PAGE2,
        NOVEL_SEARCH_PAGE,
        NOVEL_SEARCH_BOX,
        NOVEL_HISTORY,
        NOVEL_SETTINGS,
        NOVEL_TODAY_RECOMMEND,
        NOVEL_BOY,
        NOVEL_GIRL,
        NOVEL_STORE
    }
    companion object {
        /**
         * Volatile lets a thread that reads instance outside the lock see a fully constructed
         * tracker.
         */
        @Volatile
        private var instance: UserBehaviorTracker? = null

        fun getInstance(): UserBehaviorTracker {
            // The unlocked read returns an existing tracker without synchronizing on the companion
            // object.
            return instance ?: synchronized(this) {
                // Checking again inside the lock stops two threads that both saw null from each
                // creating a tracker.
                instance ?: UserBehaviorTracker().also { instance = it }
            }
        }
    }

    /**
     * 初始化追踪器，传入应用上下文
     */
    fun init(context: Context) {
    }

    /**
     * 上报用户点击行为事件
     */
    fun trackUserClick(
        triggerPoint: TriggerPoint,
        behaviorModule: BehaviorModule,
        contentName: String,
        referer: String
    ) {
    }

    /**
     * 自定义事件上报（可用于非点击行为）
     */
    fun trackEvent(eventName: String, params: Map<String, Any>? = null) {
    }

    /**
     * 上报页面浏览行为
     */
    fun trackPageView(pageName: String) {
    }

    fun trackBehavior(
        triggerPoint: TriggerPoint,
        behaviorModule: BehaviorModule,
        behaviorType: BehaviorType,
        behaviorTarget: String,
        behaviorTargetType: BehaviorTargetType,
        contentName: String?,
        contentDetail: String?,
        startTime: Long?,
        endTime: Long?,
        referer: String?,
        behaviorDetail: String?
    ) {
    }

    /**
     * 刷新缓存中的行为事件
     */
    fun flushPendingBehaviors() {

    }
}
