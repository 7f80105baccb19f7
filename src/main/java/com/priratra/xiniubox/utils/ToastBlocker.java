/*
 * Hides any TextView whose text contains one fixed message by walking the view tree of the app's
 * activities and setting matches to GONE. As the single registered lifecycle callback, it tracks
 * every activity from creation to destruction and scans an activity each time it resumes: once at
 * once and again after 50 ms and 150 ms. forceBlockToast rescans every tracked activity on demand.
 * disable() turns off new scans through an atomic flag that nothing sets back to true.
 */
package com.priratra.xiniubox.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ToastBlocker implements Application.ActivityLifecycleCallbacks {

    // 目标拦截文本
    private static final String TARGET_TEXT = "配置文件异常，请更新最新配置文件";

    /**
     * Bound to the main looper, so the delayed scans touch views on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 单例实例
    private static final ToastBlocker INSTANCE = new ToastBlocker();

    // 是否启用拦截
    private final AtomicBoolean isEnabled = new AtomicBoolean(true);

    // 记录当前存活的 Activity 以便手动扫描
    private final CopyOnWriteArrayList<Activity> activeActivities = new CopyOnWriteArrayList<>();

    private ToastBlocker() {}

    public static ToastBlocker getInstance() {
        return INSTANCE;
    }

    /**
     * 彻底关闭拦截器
     */
    public void disable() {
        // Scans already posted by onActivityResumed still run after this call, because
        // blockToastInWindow does not check the flag.
        isEnabled.set(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isEnabled.get()) return;

        // 界面恢复时立即扫描一次
        blockToastInWindow(activity);

        // 补充延时扫描，对抗异步布局 (50ms, 150ms)
        mainHandler.postDelayed(() -> blockToastInWindow(activity), 50);
        // The later passes catch text views that are added after the first layout; each posted
        // runnable holds the activity for up to 150 ms.
        mainHandler.postDelayed(() -> blockToastInWindow(activity), 150);
    }

    // 手动对所有存活的 Activity 执行一次扫描
    public void forceBlockToast() {
        if (!isEnabled.get()) return;
        // Copy-on-write iteration works on a snapshot, so activities created or destroyed during
        // the loop do not break it.
        for (Activity act : activeActivities) {
            if (act != null && !act.isFinishing()) {
                blockToastInWindow(act);
            }
        }
    }

    // 扫描 Activity 的视图树
    private void blockToastInWindow(Activity activity) {
        // Finishing activities are skipped, and any exception from window or view access is
        // swallowed so a scan can never crash the app.
        if (activity == null || activity.isFinishing()) return;
        try {
            View decorView = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
            if (decorView instanceof ViewGroup) {
                traverseAndHide((ViewGroup) decorView);
            }
        } catch (Exception ignore) {
            // 捕获异常，防止拦截器自身导致崩溃
        }
    }

    private void traverseAndHide(ViewGroup root) {
        if (root == null) return;
        // A match returns only from the current group: its later siblings are not scanned, but the
        // parent group carries on with its own remaining children.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            
            // Checked by instanceof, so subclasses such as Button and EditText are matched too.
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                CharSequence text = tv.getText();
                if (text != null && text.toString().contains(TARGET_TEXT)) {
                    child.setVisibility(View.GONE);
                    // 命中后结束当前分支剩余遍历
                    return;
                }
            } else if (child instanceof ViewGroup) {
                // 递归扫描子容器
                traverseAndHide((ViewGroup) child);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added at creation and removed at destruction, so forceBlockToast sees only activities
        // that have not yet been destroyed.
        activeActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activeActivities.remove(activity);
    }

    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
