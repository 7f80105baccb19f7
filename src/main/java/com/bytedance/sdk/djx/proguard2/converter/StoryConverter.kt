/*
 * Copies each record's id, title, author, cover, description, content and category fields onto a
 * new NovStory, keeping the input order; the result can be shorter than the input.
 */
package com.bytedance.sdk.djx.proguard2.converter

import com.bytedance.sdk.nov.api.model.NovStory
import org.json.JSONObject

/**
 * 原始书籍记录 -> NovStory；不是 JSONObject 的记录被跳过
 */
object StoryConverter {

    fun convert(records: MutableList<Any?>): List<NovStory> {
        val stories = ArrayList<NovStory>()
        for (record in records) {
            val json = record as? JSONObject ?: continue
            val story = NovStory()
            // Missing keys do not throw: optLong and optInt give 0 and optString gives an empty
            // string.
            story.id = json.optLong("id")
            story.title = json.optString("title")
            story.author = json.optString("author")
            story.coverImage = json.optString("coverImage")
            story.desc = json.optString("desc")
            story.content = json.optString("content")
            story.categoryId = json.optInt("categoryId")
            story.categoryName = json.optString("categoryName")
            stories.add(story)
        }
        return stories
    }
}
