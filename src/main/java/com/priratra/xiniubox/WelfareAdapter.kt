/*
 * Binds each WelfareItem to a card showing an icon, title, text and an action button that switches
 * the hosting MainActivity's bottom tab. The list it holds is the caller's own mutable list, so
 * changes the caller makes show up after a notify call. updateData replaces the list's contents in
 * place.
 */
package com.priratra.xiniubox

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.priratra.xiniubox.databinding.ItemWelfareBinding

class WelfareAdapter(
    private val context: Context,
    private var welfareList: MutableList<WelfareItem>
) : RecyclerView.Adapter<WelfareAdapter.WelfareViewHolder>() {

    class WelfareViewHolder(val binding: ItemWelfareBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelfareViewHolder {
        val binding = ItemWelfareBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return WelfareViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WelfareViewHolder, position: Int) {
        val item = welfareList[position]

        // 加载图标
        if (item.icon.startsWith("http")) {
            Glide.with(context)
                .load(item.icon)
                .placeholder(R.drawable.ic_welfare)
                .error(R.drawable.ic_welfare)
                .into(holder.binding.ivWelfareItemIcon)
        } else {
            holder.binding.ivWelfareItemIcon.setImageResource(R.drawable.ic_welfare)
        }

        // 设置文本
        holder.binding.tvWelfareItemTitle.text = item.title
        holder.binding.tvWelfareItemContent.text = item.content
        holder.binding.btnWelfareItemAction.text = item.button

        // 设置按钮点击事件（跳转到福利页）
        holder.binding.btnWelfareItemAction.setOnClickListener {
            try {
                // 跳转到底部导航的福利页
                val mainActivity = context as? MainActivity
                mainActivity?.updateBottomTab(3, true) // 3 是福利页的索引
            } catch (e: Exception) {
                Toast.makeText(context, "无法打开福利页", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getItemCount(): Int = welfareList.size

    /**
     * 更新福利列表数据
     * @param newList 新的福利列表
     */
    fun updateData(newList: List<WelfareItem>) {
        // 使用全量刷新
        this.welfareList.clear()
        this.welfareList.addAll(newList)
        notifyDataSetChanged()
    }
}
