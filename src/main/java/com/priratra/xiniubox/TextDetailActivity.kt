/*
 * Shows a text page whose title comes from the launching intent's "title" extra. The body is read
 * from a bundled asset file when the title is one of three fixed values, and from the "content"
 * extra otherwise. The back button only finishes the activity.
 */
package com.priratra.xiniubox

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.priratra.xiniubox.databinding.ActivityTextDetailBinding
import java.io.BufferedReader
import java.io.InputStreamReader

class TextDetailActivity : AppCompatActivity() {
    private lateinit var binding: ActivityTextDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 获取传递的标题和内容
        val title = intent.getStringExtra("title") ?: "详情"
        binding.tvTitle.text = title

        // 根据标题选择文件名
        val fileName = when (title) {
            "关于我们" -> "us.txt"
            "隐私政策" -> "privacy_policy.txt"
            "用户协议" -> "user_agreement.txt"
            else -> null
        }

        // 从assets加载对应的文本文件
        val content = if (fileName != null) {
            loadFromAssets(fileName)
        } else {
            intent.getStringExtra("content") ?: ""
        }
        binding.tvContent.text = content

        // 返回按钮点击事件
        binding.btnBack.setOnClickListener {
            finish()
        }
    }

    // 从assets加载txt文件内容，失败时返回提示文字
    private fun loadFromAssets(fileName: String): String {
        return try {
            // Both streams are closed by use even when reading throws. A missing file or a read
            // error lands in the catch and returns the fallback text.
            assets.open(fileName).use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.readText()
                }
            }
        } catch (e: Exception) {
            "内容加载失败"
        }
    }
}
