/*
 * Builds the reader's menu view in code as a vertical stack of three text lines: the story's
 * title, author and description.
 */
package com.priratra.xiniubox

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.sdk.nov.api.iface.INovMenuDialogViewProvider
import com.bytedance.sdk.nov.api.model.NovStory

/**
 * 自定义阅读菜单：书名、作者与简介
 */
class CustomMenuDialogViewProvider : INovMenuDialogViewProvider {

    /**
     * Null fields show as empty text, except a null author, which shows a fixed placeholder name;
     * the padding is in raw pixels, not dp.
     */
    override fun createMenuView(context: Context, story: NovStory): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            addView(TextView(context).apply { text = story.title ?: "" })
            addView(TextView(context).apply { text = story.author ?: "佚名" })
            addView(TextView(context).apply { text = story.desc ?: "" })
        }
    }
}
