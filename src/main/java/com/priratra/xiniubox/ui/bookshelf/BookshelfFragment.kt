/*
 * Shows a bookshelf screen with two tabs: a three-column grid of saved books and a list of reading
 * history. Clicks and tab switches are forwarded to BookshelfViewModel, and LiveData observers
 * tied to the view lifecycle push its books, history, edit mode, selection and current tab back
 * into the adapters and views. Each tab switch reloads that tab's data and calls the host-supplied
 * banner hooks, loading on the shelf tab and tearing down on the history tab. The view model is
 * refreshed on every resume and whenever the host calls refresh.
 */
package com.priratra.xiniubox.ui.bookshelf

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anythink.banner.api.ATBannerView
import com.bumptech.glide.Glide
import com.priratra.xiniubox.Book
import com.priratra.xiniubox.BookAdapter
import com.priratra.xiniubox.HistoryItem
import com.priratra.xiniubox.HistoryManager
import com.priratra.xiniubox.R
import com.priratra.xiniubox.ReadActivity
import com.priratra.xiniubox.SearchActivity
import com.priratra.xiniubox.databinding.FragmentBookshelfBinding
import com.priratra.xiniubox.utils.UserBehaviorTracker

class BookshelfFragment : Fragment() {

    private var _binding: FragmentBookshelfBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because the backing field is null.
     */
    private val binding get() = _binding!!
    private val viewModel: BookshelfViewModel by viewModels()

    private lateinit var bookAdapter: BookAdapter
    private lateinit var historyAdapter: HistoryAdapter
    
    /**
     * Set by the host and invoked from updateTabUI, so they fire on every currentTab emission,
     * including the first one after the view is created.
     */
    var onLoadBannerAd: (() -> Unit)? = null
    var onDestroyBannerAd: (() -> Unit)? = null
    private var bannerAdView: ATBannerView? = null

    companion object {
        fun newInstance(): BookshelfFragment {
            return BookshelfFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBookshelfBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adapters are built before the observers are attached, so the lateinit adapters exist by
        // the time data is pushed into them.
        initViews()
        initAdapters()
        observeViewModel()
    }

    private fun initViews() {
        // 编辑模式控制
        binding.btnEditMode.setOnClickListener { viewModel.toggleEditMode() }
        binding.btnDone.setOnClickListener { viewModel.setEditMode(false) }
        binding.btnSelectAll.setOnClickListener {
            // Select-all state lives only in the button label: while it reads "全选" a click selects
            // everything and switches the label to "取消", and the next click clears the selection
            // and restores it.
            val isSelectAll = binding.btnSelectAll.text == "全选"
            bookAdapter.selectAll(isSelectAll)
            viewModel.selectAll(isSelectAll)
            binding.btnSelectAll.text = if (isSelectAll) "取消" else "全选"
        }
        binding.btnConfirmDeleteContainer.setOnClickListener { viewModel.deleteSelectedBooks() }

        // 其他点击事件
        binding.btnSearchShelf.setOnClickListener {
            startActivity(Intent(requireContext(), SearchActivity::class.java))
        }

        // Tab 0 is the bookshelf and 1 is history; closing history returns to 0, and the
        // currentTab observer redraws the tabs.
        binding.tvTabBookshelf.setOnClickListener { viewModel.switchTab(0) }
        binding.tvTabHistory.setOnClickListener { viewModel.switchTab(1) }
        binding.btnCloseHistory.setOnClickListener { viewModel.switchTab(0) }

        // The click handler goes on the import button's parent container, and only if that parent
        // is a View.
        binding.btnImportBook.parent.let {
            if (it is View) {
                it.setOnClickListener {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "text/plain"
                    }
                }
            }
        }
    }

    private fun initAdapters() {
        // Seeded with a copy of the current books, or an empty list if none are loaded yet; later
        // lists come through the books observer. Selection taps in the grid are reported to the
        // view model.
        bookAdapter = BookAdapter(viewModel.books.value?.toMutableList() ?: mutableListOf(), onBookSelectToggled = { viewModel.toggleBookSelection(it) })
        binding.rvBooks.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvBooks.adapter = bookAdapter

        // Falls back to an empty list until the history observer delivers data.
        historyAdapter = HistoryAdapter(viewModel.historyList.value ?: emptyList())
        binding.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHistory.adapter = historyAdapter
    }

    private fun observeViewModel() {
        viewModel.books.observe(viewLifecycleOwner) { books ->
            bookAdapter.updateData(books)
        }

        viewModel.historyList.observe(viewLifecycleOwner) { history ->
            historyAdapter.updateData(history)
        }

        viewModel.isEditMode.observe(viewLifecycleOwner) { isEdit ->
            bookAdapter.isEditMode = isEdit
            // Edit mode hides the normal header and shows the edit header and bottom delete bar.
            // Leaving it resets the select-all label, so the next edit session starts from
            // select-all.
            if (isEdit) {
                binding.layoutHeaderNormal.visibility = View.GONE
                binding.layoutHeaderEdit.visibility = View.VISIBLE
                binding.layoutBottomDelete.visibility = View.VISIBLE
            } else {
                binding.layoutHeaderNormal.visibility = View.VISIBLE
                binding.layoutHeaderEdit.visibility = View.GONE
                binding.layoutBottomDelete.visibility = View.GONE
                binding.btnSelectAll.text = "全选"
            }
        }

        viewModel.currentTab.observe(viewLifecycleOwner) { tab ->
            updateTabUI(tab)
        }

        viewModel.selectedBooks.observe(viewLifecycleOwner) { selected ->
            bookAdapter.selectedBooks = selected.map { book: Book -> book.url }.toMutableSet()
            bookAdapter.notifyDataSetChanged()
        }
    }

    private fun updateTabUI(tab: Int) {
        // Any value other than 0 is treated as the history tab. The active title is drawn at 28f
        // in a dark color and the inactive one at 18f in grey. Each switch reloads the list that
        // becomes visible.
        if (tab == 0) {
            binding.tvTabBookshelf.textSize = 28f
            binding.tvTabBookshelf.setTextColor(Color.parseColor("#46433f"))
            binding.tvTabHistory.textSize = 18f
            binding.tvTabHistory.setTextColor(Color.parseColor("#999999"))
            binding.layoutShelfActions.visibility = View.VISIBLE
            binding.rvBooks.visibility = View.VISIBLE
            binding.rvHistory.visibility = View.GONE
            binding.btnCloseHistory.visibility = View.GONE
            viewModel.loadBooks()
            onLoadBannerAd?.invoke()
        } else {
            binding.tvTabBookshelf.textSize = 18f
            binding.tvTabBookshelf.setTextColor(Color.parseColor("#999999"))
            binding.tvTabHistory.textSize = 28f
            binding.tvTabHistory.setTextColor(Color.parseColor("#46433f"))
            binding.layoutShelfActions.visibility = View.GONE
            binding.rvBooks.visibility = View.GONE
            binding.rvHistory.visibility = View.VISIBLE
            binding.btnCloseHistory.visibility = View.VISIBLE
            viewModel.loadHistory()
            onDestroyBannerAd?.invoke()
        }
    }

    /**
     * Lets the host trigger the same view model refresh that onResume performs.
     */
    fun refresh() {
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view tree; later binding
        // reads throw.
        _binding = null
    }

    /**
     * Lists history items and adds one footer row after them. As an inner class it uses the
     * fragment's layoutInflater, requireContext and startActivity, and Glide requests tied to the
     * fragment.
     */
    inner class HistoryAdapter(private var list: List<HistoryItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val TYPE_ITEM = 0
        private val TYPE_FOOTER = 1

        fun updateData(newList: List<HistoryItem>) {
            list = newList
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            // The footer sits one position past the last item; with an empty list, position 0 is
            // the footer and it is the only row.
            return if (position == list.size) TYPE_FOOTER else TYPE_ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == TYPE_FOOTER) {
                val tv = TextView(parent.context).apply {
                    // The footer is a TextView built in code, 50dp tall and centered.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(50f))
                    gravity = Gravity.CENTER
                    textSize = 12f
                    setTextColor(Color.parseColor("#999999"))
                }
                return object : RecyclerView.ViewHolder(tv) {}
            }
            val view = layoutInflater.inflate(R.layout.item_history, parent, false)
            return ItemVH(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemVH) {
                val item = list[position]
                val dateLabel = HistoryManager.getDateLabel(item.timestamp)
                // A date header shows only where an item's date label differs from the previous
                // item's. For labels X, X, Y, position 1 hides its header and position 2 shows
                // one. The divider above a header is hidden at position 0.
                val lastDateLabel = if (position > 0) HistoryManager.getDateLabel(list[position - 1].timestamp) else ""
                if (dateLabel != lastDateLabel) {
                    holder.dateHeader.visibility = View.VISIBLE
                    holder.tvDate.text = dateLabel
                    holder.divider.visibility = if (position == 0) View.GONE else View.VISIBLE
                } else {
                    holder.dateHeader.visibility = View.GONE
                }
                holder.tvTitle.text = item.book.title
                holder.tvProgress.text = "阅读至：" + item.chapterName
                // A blank cover url goes straight to the bundled default. Otherwise Glide shows
                // that default while loading, on error and on a null url.
                if (item.book.coverUrl.isNotBlank()) {
                    Glide.with(this@BookshelfFragment)
                        .load(item.book.coverUrl)
                        .placeholder(R.drawable.img_book_cover)
                        .error(R.drawable.img_book_cover)
                        .fallback(R.drawable.img_book_cover)
                        .into(holder.ivCover)
                } else {
                    holder.ivCover.setImageResource(R.drawable.img_book_cover)
                }
                holder.itemView.setOnClickListener {
                    // Tracking failures are logged and swallowed, so opening the book still goes
                    // ahead.
                    try {
                        UserBehaviorTracker.getInstance().trackBehavior(
                            UserBehaviorTracker.TriggerPoint.NOVEL_HISTORY,
                            UserBehaviorTracker.BehaviorModule.BOOKSHELF,
                            UserBehaviorTracker.BehaviorType.USER_INTO,
                            item.book.url,
                            UserBehaviorTracker.BehaviorTargetType.CONTENT,
                            item.book.title,
                            item.book.author,
                            null, null,
                            "历史记录页面",
                            null
                        )
                    } catch (e: Exception) {
                        Log.e("BookshelfFragment", "埋点异常", e)
                    }
                    val intent = Intent(requireContext(), ReadActivity::class.java)
                    // The clicked book is passed to ReadActivity under the key book_data.
                    intent.putExtra("book_data", item.book)
                    startActivity(intent)
                }
            } else if (holder.itemView is TextView) {
                (holder.itemView as TextView).text = if (list.size >= 50) "最多显示50条历史记录" else "你的历史记录就这么多啦"
            }
        }

        /**
         * One extra row for the footer; for example, 3 history items give 4 rows.
         */
        override fun getItemCount(): Int = list.size + 1

        /**
         * Looks up the row's views once per holder so binding does not search the layout again.
         */
        inner class ItemVH(v: View) : RecyclerView.ViewHolder(v) {
            val dateHeader: View = v.findViewById(R.id.layout_date_header)
            val divider: View = v.findViewById(R.id.view_divider)
            val tvDate: TextView = v.findViewById(R.id.tv_date_label)
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            val tvProgress: TextView = v.findViewById(R.id.tv_read_progress)
            val ivCover: ImageView = v.findViewById(R.id.iv_cover)
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel: 50dp at density 2.75 gives 137.5,
     * plus 0.5 is 138.0, so 138.
     */
    private fun dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
}
