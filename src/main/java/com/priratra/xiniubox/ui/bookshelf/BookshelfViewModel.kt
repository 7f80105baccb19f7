/*
 * Holds the bookshelf screen's state as LiveData: books, reading history, edit mode, current tab
 * and the selected books. Both lists are read synchronously from BookshelfManager and
 * HistoryManager at creation and on each reload. Every path that turns edit mode off also empties
 * the selection. Values are set with setValue, so each method must run on the main thread.
 */
package com.priratra.xiniubox.ui.bookshelf

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priratra.xiniubox.Book
import com.priratra.xiniubox.BookshelfManager
import com.priratra.xiniubox.HistoryItem
import com.priratra.xiniubox.HistoryManager

/**
 * 书架ViewModel
 */
class BookshelfViewModel(application: Application) : AndroidViewModel(application) {

    // 书籍列表
    private val _books = MutableLiveData<List<Book>>()
    val books: LiveData<List<Book>> = _books

    // 历史列表
    private val _historyList = MutableLiveData<List<HistoryItem>>()
    val historyList: LiveData<List<HistoryItem>> = _historyList

    // 编辑模式
    private val _isEditMode = MutableLiveData(false)
    val isEditMode: LiveData<Boolean> = _isEditMode

    // 当前选中的Tab: 0-书架, 1-历史
    private val _currentTab = MutableLiveData(0)
    val currentTab: LiveData<Int> = _currentTab

    // 选中的书籍
    private val _selectedBooks = MutableLiveData<Set<Book>>(emptySet())
    val selectedBooks: LiveData<Set<Book>> = _selectedBooks

    init {
        loadBooks()
        loadHistory()
    }

    /**
     * 加载书架数据
     */
    fun loadBooks() {
        val allBooks = BookshelfManager.getAllBooks(getApplication())
        _books.value = allBooks
    }

    /**
     * 加载历史数据
     */
    fun loadHistory() {
        val history = HistoryManager.getHistoryList(getApplication())
        _historyList.value = history
    }

    /**
     * 切换编辑模式
     */
    fun toggleEditMode() {
        // A null value counts as false, so the first toggle turns edit mode on.
        _isEditMode.value = !(_isEditMode.value ?: false)
        if (_isEditMode.value == false) {
            clearSelection()
        }
    }

    /**
     * 设置编辑模式
     */
    fun setEditMode(enabled: Boolean) {
        _isEditMode.value = enabled
        if (!enabled) {
            clearSelection()
        }
    }

    /**
     * 切换Tab
     */
    fun switchTab(tabIndex: Int) {
        // Index 0 reloads books; any other index, not only 1, reloads history.
        _currentTab.value = tabIndex
        if (tabIndex == 0) {
            loadBooks()
        } else {
            loadHistory()
        }
    }

    /**
     * 切换书籍选中状态
     */
    fun toggleBookSelection(book: Book) {
        // Works on a copy so observers receive a new Set instance. Membership uses Book equality,
        // so an equal Book toggles the same entry.
        val currentSelected = _selectedBooks.value?.toMutableSet() ?: mutableSetOf()
        if (currentSelected.contains(book)) {
            currentSelected.remove(book)
        } else {
            currentSelected.add(book)
        }
        _selectedBooks.value = currentSelected
    }

    /**
     * 全选/取消全选
     */
    fun selectAll(select: Boolean) {
        // Does nothing while books is still null; otherwise it selects the list as it is now, and
        // equal books collapse into one entry.
        val allBooks = _books.value ?: return
        _selectedBooks.value = if (select) {
            allBooks.toSet()
        } else {
            emptySet()
        }
    }

    /**
     * 清除选中状态
     */
    private fun clearSelection() {
        _selectedBooks.value = emptySet()
    }

    /**
     * 删除选中的书籍
     */
    fun deleteSelectedBooks() {
        // A null or empty selection is a no-op. Otherwise the order is: remove the books, reload
        // the list, then leave edit mode, which also clears the selection.
        val selected = _selectedBooks.value?.toList() ?: return
        if (selected.isEmpty()) return

        BookshelfManager.removeBooks(getApplication(), selected)
        loadBooks()
        setEditMode(false)
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        loadBooks()
        loadHistory()
    }
}
