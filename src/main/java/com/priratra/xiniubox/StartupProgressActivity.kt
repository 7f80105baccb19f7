/*
 * Shows the startup layout, then at once opens SplashAdShowActivity with from_startup set to true.
 * It then finishes itself, so going back does not return here.
 */
package com.priratra.xiniubox

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.priratra.xiniubox.Taku.SplashAdShowActivity

/**
 * 启动进度页：显示启动布局，然后跳转到开屏广告页（from_startup = true）。
 */
class StartupProgressActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup_progress)
        startActivity(Intent(this, SplashAdShowActivity::class.java).putExtra("from_startup", true))
        finish()
    }
}
