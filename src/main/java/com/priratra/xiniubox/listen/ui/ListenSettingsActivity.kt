/*
 * Shows the listen settings screen from its view-binding layout; the back button calls finish(),
 * which returns the user to whatever screen is below it in the task.
 */
package com.priratra.xiniubox.listen.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.priratra.xiniubox.databinding.ActivityListenSettingsBinding

class ListenSettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityListenSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityListenSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener {
            finish()
        }
    }
}
