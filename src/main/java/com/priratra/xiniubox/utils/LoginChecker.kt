package com.priratra.xiniubox.utils

import android.content.Context
import com.priratra.xiniubox.api.manager.TokenManager
import kotlin.jvm.JvmStatic

/**
 * 登录状态检查工具类
 */
object LoginChecker {

    /**
     * 检查用户是否已登录
     * @param context 上下文
     * @return 如果已登录返回true，否则返回false
     */
    @JvmStatic
    fun isLoggedIn(context: Context): Boolean {
        val tokenManager = TokenManager.getInstance(context)
        // Login status depends only on TokenManager's validity check; no network call is made
        // here.
        return tokenManager.isTokenValid()
    }

    /**
     * 获取token
     * @param context 上下文
     * @return TokenManager中保存的token
     */
    @JvmStatic
    fun getValidToken(context: Context): String? {
        // The token is returned without a validity check, so it may be expired; use isLoggedIn to
        // check.
        val tokenManager = TokenManager.getInstance(context)
        return tokenManager.getToken()
    }

    /**
     * 执行需要登录验证的操作
     * @param context 上下文
     * @param onLoggedIn 已登录时执行的操作
     * @param onNotLoggedIn 未登录时执行的操作
     */
    @JvmStatic
    fun executeWithLoginCheck(
        context: Context,
        onLoggedIn: () -> Unit,
        onNotLoggedIn: () -> Unit
    ) {
        if (isLoggedIn(context)) {
            onLoggedIn()
        } else {
            onNotLoggedIn()
        }
    }

    /**
     * 执行需要登录验证的操作（简化版本）
     * 如果不需要区分未登录时的处理，只需要确保已登录状态
     * @param context 上下文
     * @param action 需要执行的操作
     * @param loginRequiredCallback 需要登录时的回调
     */
    @JvmStatic
    fun ensureLogin(
        context: Context,
        action: () -> Unit,
        loginRequiredCallback: (() -> Unit)? = null
    ) {
        // When not logged in and no callback was given, nothing happens and the action is silently
        // skipped.
        if (isLoggedIn(context)) {
            action()
        } else {
            loginRequiredCallback?.invoke()
        }
    }
}
