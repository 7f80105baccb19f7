package com.priratra.xiniubox

/**
 * The application context is passed so the repository never holds an activity.
 */
fun loadCachedStories(context: android.content.Context): List<com.bytedance.sdk.nov.api.model.NovStory> {
    return NovelDataRepo.loadCacheImmediately(context.applicationContext)
}
