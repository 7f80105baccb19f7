/*
 * Fills the settings screen's UID and version rows from SettingsViewModel and opens
 * TextDetailActivity for the agreement, privacy and about rows. The binding exists only between
 * onCreateView and onDestroyView. Observers are tied to viewLifecycleOwner, so they stop before
 * the binding is cleared. Clicks on the three text rows are reported through trackClick, whether
 * or not a page opens. The view model refreshes on every onResume and whenever refresh() is
 * called.
 */
package com.priratra.xiniubox.ui.settings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.priratra.xiniubox.TextDetailActivity
import com.priratra.xiniubox.databinding.FragmentSettingsBinding
import com.priratra.xiniubox.utils.UserBehaviorTracker

/**
 * 设置页面Fragment
 */
class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * viewModels() scopes the view model to this fragment, so it outlives view recreation and
     * configuration changes.
     */
    private val viewModel: SettingsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        observeViewModel()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // 用户协议
        binding.itemUserAgreement.setOnClickListener {
            // LiveData的值为null时不打开详情页
            val agreement = viewModel.userAgreement.value
            // Only the current value is read: if no text has arrived yet, nothing opens, but the
            // click is still tracked.
            if (agreement != null) {
                openTextDetail("用户协议", agreement)
            }
            trackClick("用户协议")
        }

        // 隐私政策
        binding.itemPrivacyPolicy.setOnClickListener {
            val policy = viewModel.privacyPolicy.value
            if (policy != null) {
                openTextDetail("隐私政策", policy)
            }
            trackClick("隐私政策")
        }

        // 关于我们
        binding.itemAboutUs.setOnClickListener {
            val about = viewModel.aboutUs.value
            if (about != null) {
                openTextDetail("关于我们", about)
            }
            trackClick("关于我们")
        }

        // 版本信息
        binding.itemVersion.setOnClickListener {
        }
    }

    /**
     * 观察ViewModel数据
     */
    private fun observeViewModel() {
        // 观察用户UID
        viewModel.userUid.observe(viewLifecycleOwner) { uid ->
            binding.tvUserUid.text = uid
        }

        // 观察版本名称
        viewModel.versionName.observe(viewLifecycleOwner) { version ->
            binding.tvVersionName.text = version
        }
    }

    /**
     * 打开文本详情页
     * @param title 标题
     * @param content 内容
     */
    private fun openTextDetail(title: String, content: String) {
        // The page title and text travel to TextDetailActivity as the "title" and "content"
        // extras.
        val intent = Intent(requireContext(), TextDetailActivity::class.java).apply {
            putExtra("title", title)
            putExtra("content", content)
        }
        startActivity(intent)
    }

    /**
     * 埋点追踪
     * @param itemName 点击的项目名称
     */
    private fun trackClick(itemName: String) {
        // Any exception from the tracker is logged and swallowed, so a tracking failure never
        // aborts the click handler.
        try {
            // 统一使用 NOVEL_SETTINGS 触发点
            UserBehaviorTracker.getInstance().trackUserClick(
                UserBehaviorTracker.TriggerPoint.NOVEL_SETTINGS,
                UserBehaviorTracker.BehaviorModule.SETTINGS,
                itemName,
                "设置页面"
            )
        } catch (e: Exception) {
            Log.e("SettingsFragment", "埋点异常", e)
        }
    }

    /**
     * 刷新设置信息
     */
    fun refresh() {
        viewModel.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the view hierarchy be collected while the fragment itself
        // may live on, for example in the back stack.
        _binding = null
    }

    override fun onResume() {
        // Values changed elsewhere therefore show again each time the user returns to this screen.
        super.onResume()
        // 每次恢复显示时都刷新数据
        viewModel.refresh()
    }

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
