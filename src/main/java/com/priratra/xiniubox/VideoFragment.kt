/*
 * Hosts a video fragment supplied by ContentSDKIntegration inside a Compose tree. VideoFragment
 * returns a ComposeView that calls VideoContentWithRefresh with a fixed key, which wraps
 * VideoContent in key() so that a new key disposes the old content. VideoContent builds a plain
 * view container through AndroidView and requests the fragment asynchronously. On success the
 * fragment is placed into that container through the activity's fragment manager.
 */
package com.priratra.xiniubox

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

/**
 * 视频 Tab：用 Compose 承载穿山甲视频流（Draw）
 */
class VideoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent { VideoContentWithRefresh(0) }
        }
    }
}

@Composable
fun VideoContentWithRefresh(refreshKey: Int) {
    val context = LocalContext.current
    // Without a FragmentActivity there is no fragment manager to place the SDK fragment into, so
    // nothing is composed.
    val activity = context as? FragmentActivity ?: return

    Log.d("VideoFragment", "=== VideoContentWithRefresh key=$refreshKey ===")

    // 使用 refreshKey 强制重新创建视频内容
    key(refreshKey) {
        // When refreshKey changes, the old VideoContent leaves composition and AndroidView runs
        // its factory again, which requests a fresh fragment.
        VideoContent(activity, onLoadFailed = {
        })
    }
}


@Composable
private fun VideoContent(activity: FragmentActivity, onLoadFailed: () -> Unit) {
    val context = LocalContext.current
    val applicationContext = context.applicationContext

    AndroidView(
        factory = { ctx ->
            val app = ctx.applicationContext

            val layout = ConstraintLayout(app).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            Log.d("VideoFragment", "=== VideoContent factory ===")

            val container = FragmentContainerView(app).apply {
                // The transaction addresses the container by this id, so it must be a real view
                // id. Each factory run gets a new one.
                id = View.generateViewId()
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            }
            layout.addView(container)

            // ✅ 每次工厂创建时新建一个 SDK fragment
            ContentSDKIntegration.createDramaDrawFragment(
                app,
                onSuccess = { fragment ->
                    Log.d("VideoFragment", "=== Draw Fragment 创建成功 ===")
                    val drawTag = "VideoDrawFragment"
                    val fragmentManager = activity.supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    fragmentManager.findFragmentByTag(drawTag)?.let { transaction.remove(it) }
                    transaction
                        .replace(container.id, fragment, drawTag)
                        .commitAllowingStateLoss()
                },
                onError = { errorMsg ->
                    Log.e("VideoFragment", "创建视频 Draw Fragment 失败: $errorMsg")
                    activity.runOnUiThread {
                        onLoadFailed()
                    }
                }
            )

            layout
        },
        modifier = Modifier.fillMaxSize(),
        update = { view ->
            // ✅ 只确保可见，不做 Fragment 操作
            view.visibility = View.VISIBLE
            view.requestLayout()
        }
    )
}
