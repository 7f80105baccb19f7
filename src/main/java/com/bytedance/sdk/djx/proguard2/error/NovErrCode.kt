/*
 * Fixed local codes and messages for invalid request parameters.
 */
package com.bytedance.sdk.djx.proguard2.error

/**
 * 小说接口的本地参数错误码
 */
enum class NovErrCode(val code: Int, val msg: String) {
    SEARCH_QUERY_EMPTY(-101, "搜索关键词为空"),
    QEQ_STORY_PARAMS(-102, "书籍id参数错误"),
    QEQ_STORY_PARAMS2(-103, "书籍id列表为空")
}
