/*
 * Shows one full-screen content page chosen by the "fragment_type" extra, using fragments built by
 * ContentSDKIntegration. The activity's Compose screen embeds an AndroidView whose factory builds
 * nested ConstraintLayouts around a FragmentContainerView and then calls loadFormalContent. That
 * function asks ContentSDKIntegration for the fragment and hands it to the activity's
 * displayFragment, using the container's generated id. The loading, errorMsg and attempt states
 * are driven by the load callbacks and decide which overlay covers the page; raising attempt
 * rebuilds the view and starts the load again.
 */
package com.priratra.xiniubox

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

/**
 * 全屏承载 SDK 页面（小说 / 短剧 / 视频流 / 短剧详情），类型由 intent extra "fragment_type" 指定
 */
class FragmentContainerActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // A saved fragment is not restored: its container id is generated anew, so the page loads
        // again.
        super.onCreate(null)
        // A missing extra becomes an empty type, which no branch of loadFormalContent matches, so
        // it ends in the unknown-type error.
        val type = intent.getStringExtra("fragment_type") ?: ""
        // The ComposeView is built with this activity as its context, and the AndroidView
        // factory's cast of context to FragmentContainerActivity relies on that.
        setContentView(ComposeView(this).apply {
            setContent { FragmentContainerScreen(type) }
        })
    }

    /**
     * replace removes whatever fragment the container already holds. commitAllowingStateLoss does
     * not throw when an SDK callback arrives after the activity has saved its state, and the
     * transaction runs later, not at once.
     */
    fun displayFragment(containerId: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commitAllowingStateLoss()
    }
}

@Composable
fun FragmentContainerScreen(
    fragmentType: String,
) {
    // Without the SDK nothing loads, so the loading overlay would only hide the error below.
    var loading by remember { mutableStateOf(PangleSDKManager.isSDKReady()) }
    // A non-null message shows the error overlay and suppresses the loading overlay, so an error
    // always wins over loading.
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Used only as the key around the AndroidView: each new value throws away the old view tree
    // and runs its factory again.
    var attempt by remember { mutableStateOf(0) }

    // Box draws its children in order, so the overlays below are stacked above the embedded
    // fragment and hide it completely.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // 直接放置 AndroidView 铺满
        if (PangleSDKManager.isSDKReady()) key(attempt) {
            // The factory runs only when the view is first created, so the fragment load below
            // starts once per AndroidView instance (a new one for each retry), not on each
            // recomposition.
            AndroidView(
                factory = { context ->
                    val root = ConstraintLayout(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Every layout gets a generated id because ConstraintSet connects views by
                        // id, and an unset id cannot be targeted.
                        id = View.generateViewId()
                    }


                    // 外层 ConstraintLayout：按 9:16 比例，背景透明
                    val outer = ConstraintLayout(context).apply {
                        id = View.generateViewId()
                    }
                    val outerLp = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    ).apply {
                        // With both sizes MATCH_CONSTRAINT, "h,9:16" computes the height from the
                        // width at a width-to-height ratio of 9:16. For example, a root 1080 px
                        // wide gives 1080 × 16 / 9 = 1920 px of height, centred between the top
                        // and bottom connections.
                        dimensionRatio = "h,9:16"
                    }
                    outer.layoutParams = outerLp
                    root.addView(outer)

                    // 内层 ConstraintLayout：铺满父布局
                    val container = ConstraintLayout(context).apply {
                        id = View.generateViewId()
                    }
                    outer.addView(container)

                    // Fragment 容器
                    val fragmentView = FragmentContainerView(context).apply {
                        id = View.generateViewId()
                    }
                    container.addView(fragmentView)
                    // root 约束：outer 填满父布局
                    ConstraintSet().apply {
                        // clone copies the children's current layout params, so the
                        // MATCH_CONSTRAINT sizes and the ratio set above survive, and only the
                        // connections are added.
                        clone(root)
                        connect(outer.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                        connect(outer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                        connect(outer.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                        connect(outer.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                        // applyTo writes the constraints back into the children's layout params.
                        // Each set must be applied to the layout whose children it names, as outer
                        // and container are below.
                        applyTo(root)
                    }

                    // outer 约束：container 填满 outer
                    ConstraintSet().apply {
                        clone(outer)
                        connect(container.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                        connect(
                            container.id,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM,
                            0
                        )
                        connect(container.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                        connect(container.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                        applyTo(outer)
                    }
                    // container 约束：fragmentView 填满 container
                    ConstraintSet().apply {
                        clone(container)
                        connect(fragmentView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                        connect(fragmentView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                        connect(fragmentView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                        connect(fragmentView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                        applyTo(container)
                    }


                    // 加载 Fragment
                    loadFormalContent(
                        containerId = fragmentView.id,
                        fragmentType = fragmentType,
                        activity = context as FragmentContainerActivity,
                        onLoading = { loading = true },
                        onSuccess = { loading = false },
                        onError = { msg ->
                            loading = false
                            errorMsg = msg
                        }
                    )

                    root
                },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // This retry handler is empty, so pressing the button here starts nothing, and no load
            // is attempted in this branch.
            ErrorOverlay("SDK 尚未就绪") {}
        }

        // Loading 遮罩
        if (loading && errorMsg == null) {
            // Shown only while a load is in progress and no error has been reported.
            LoadingOverlay()
        }

        // 错误遮罩
        if (errorMsg != null) {
            // errorMsg is a delegated property, so Kotlin cannot smart-cast it after the null
            // check, hence the !!.
            ErrorOverlay(errorMsg!!) {
                // This clears the error and shows the loading overlay again, and a new attempt
                // builds a new AndroidView, whose factory loads the content again.
                errorMsg = null
                loading = true
                // The new key value disposes the old AndroidView. The factory then runs again with
                // freshly generated ids, so displayFragment targets a new container.
                attempt++
            }
        }
    }
}

/**
 * Reports progress through three callbacks. onLoading fires first, every SDK branch routes success
 * through displayFragment before onSuccess, and SDK errors are passed straight to onError. The
 * unknown-type and no-selection cases fail at once, without calling the SDK.
 */
private fun loadFormalContent(
    containerId: Int,
    fragmentType: String,
    activity: FragmentContainerActivity,
    onLoading: () -> Unit,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    // onLoading is called before the dispatch, so an error reported at once still lands last. For
    // example, type "x" sets loading to true, then onError sets it back to false and stores the
    // message.
    onLoading()

    // Matching is on exact, case-sensitive strings; anything else falls to the else branch.
    when (fragmentType) {
        "novel" -> {
            ContentSDKIntegration.createNovelFragment(
                context = activity,
                onSuccess = { fragment ->
                    activity.displayFragment(containerId, fragment)
                    onSuccess()
                },
                onError = onError
            )
        }
        "drama" -> {
            ContentSDKIntegration.createDramaFragment(
                context = activity,
                onSuccess = { fragment ->
                    activity.displayFragment(containerId, fragment)
                    onSuccess()
                },
                onError = onError
            )
        }
        "drama_draw" -> {
            ContentSDKIntegration.createDramaDrawFragment(
                context = activity,
                onSuccess = { fragment ->
                    activity.displayFragment(containerId, fragment)
                    onSuccess()
                },
                onError = onError 
            )
        }
        "drama_detail" -> {
            android.util.Log.d("FragmentContainer", "=== 准备创建短剧详情 Fragment ===")
            // The selection is read from shared state when the load starts, so it must be set
            // before this screen is built. A retry reads it again.
            val selectedDrama = ContentSDKIntegration.currentSelectedDrama
            if (selectedDrama != null) {
                android.util.Log.d("FragmentContainer", "当前选中短剧: ${selectedDrama.title}, ID: ${selectedDrama.id}")
                ContentSDKIntegration.createDramaDetailFragment(
                    context = activity,
                    drama = selectedDrama,
                    onSuccess = { fragment ->
                        android.util.Log.d("FragmentContainer", "=== 短剧详情 Fragment 创建成功 ===")
                        activity.displayFragment(containerId, fragment)
                        onSuccess()
                    },
                    onError = onError
                )
            } else {
                android.util.Log.e("FragmentContainer", "未选中短剧！ContentSDKIntegration.currentSelectedDrama is null")
                // Ends the load with an error overlay instead of calling the SDK.
                onError("未选中内容")
            }
        }
        else -> {
            // The raw type is appended to the message.
            onError("未知类型: $fragmentType")
        }
    }
}

/**
 * The opaque black background fully hides the fragment underneath until the load reports success
 * or an error.
 */
@Composable
fun LoadingOverlay() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.primary
        )
    }
}

/**
 * Also opaque and full-screen. The message is centred horizontally, and onRetry is attached to the
 * only button.
 */
@Composable
fun ErrorOverlay(errorMessage: String, onRetry: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "提示", color = Color.White)
            Text(
                text = errorMessage,
                modifier = Modifier.padding(16.dp),
                color = Color.White,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
            // On the screen's error path this clears the error and raises attempt, so the load
            // restarts.
            Button(onClick = onRetry) {
                Text("重试")
            }
        }
    }
}
