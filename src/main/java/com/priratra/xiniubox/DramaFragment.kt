/*
 * Shows the drama home inside a blank full-screen container. Once the view exists it waits for the
 * SDK to be ready, then asks ContentSDKIntegration for the home fragment and adds it as a child,
 * or shows the error text in its place. The loaded flag and the retry runnable tie the load to the
 * view's lifetime.
 */
package com.priratra.xiniubox

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * 短剧 Tab：承载 ContentSDKIntegration 创建的短剧主页（穿山甲 DJX 剧场）
 */
class DramaFragment : Fragment() {

    private val handler = Handler(Looper.getMainLooper())
    private var container: FrameLayout? = null
    private var loaded = false

    /**
     * One shared runnable, so onDestroyView can cancel a pending retry by reference.
     */
    private val loadRunnable = Runnable { loadDramaHome() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext()).apply {
            // A generated id is needed because the child transaction finds its container by id.
            id = View.generateViewId()
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        this.container = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDramaHome()
    }

    private fun loadDramaHome() {
        val root = container ?: return
        if (loaded || !isAdded) return
        // SDK 未就绪时每秒重试，就绪后再创建短剧主页
        if (!PangleSDKManager.isSDKReady()) {
            handler.postDelayed(loadRunnable, 1000)
            return
        }
        // Set before the async call, so a retry or a second call cannot start a second creation.
        loaded = true
        ContentSDKIntegration.createDramaFragment(
            requireContext(),
            onSuccess = { fragment ->
                childFragmentManager.beginTransaction()
                    .replace(root.id, fragment)
                    .commitAllowingStateLoss()
            },
            onError = { msg ->
                Log.e("DramaFragment", "短剧主页创建失败: $msg")
                root.addView(TextView(root.context).apply {
                    text = msg
                    gravity = Gravity.CENTER
                }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        )
    }

    override fun onDestroyView() {
        handler.removeCallbacks(loadRunnable)
        container = null
        // Reset so that a recreated view loads the home again.
        loaded = false
        super.onDestroyView()
    }
}
