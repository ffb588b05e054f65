/*
 * Holds the state of a staff task screen in one TasksUi flow: a paged, searchable, filterable task
 * list, an add-task form, and the detail of one opened task. One-off text notices go out through a
 * separate messages flow. List requests pass through loadPage, which cancels the previous request
 * so only the newest answer lands. Detail requests pass through loadDetail, which drops answers
 * for a task that is no longer open. Create, approve, status and comment actions share the saving
 * flag, so only one runs at a time, and each refreshes the list or the detail afterwards.
 */
package com.renvavo.staff.ui.tasks

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.dto.CreateTaskRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TasksViewModel(app: Application) : AndroidViewModel(app) {
    private val container = (app as StaffApp).container
    private val repo = container.repository

    private val _ui = MutableStateFlow(TasksUi())
    val ui: StateFlow<TasksUi> = _ui

    /**
     * tryEmit never suspends. With no collector, and nothing replayed, a message is lost. When
     * four messages are already buffered for a slow collector, further ones are dropped.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    private var searchJob: Job? = null
    /**
     * Holds the running page request so that a newer load, or a user change, can cancel it before
     * it writes stale items.
     */
    private var listJob: Job? = null

    init {
        viewModelScope.launch {
            // Losing view permission resets the whole state, clearing items and any open detail;
            // otherwise only perms is replaced. distinctUntilChanged skips repeated equal
            // permissions.
            repo.access.map { it.tasks }.distinctUntilChanged().collect { perms ->
                if (!perms.view) _ui.value = TasksUi()
                else _ui.update { it.copy(perms = perms) }
            }
        }
        viewModelScope.launch {
            // drop(1) skips the id present at start, so only a later change of user, including to
            // null, resets the screen. The running list request is cancelled first, so the
            // previous user's page cannot land in the fresh state.
            container.store.session.map { it?.user?.user_id }.distinctUntilChanged().drop(1).collect {
                listJob?.cancel()
                _ui.value = TasksUi(perms = repo.access.value.tasks)
            }
        }
    }

    fun onResume() {
        // Without view permission nothing is fetched. Otherwise the list restarts at page 1, and
        // an open task is refreshed quietly so its current detail stays on screen.
        if (!repo.access.value.tasks.view) return
        reload()
        _ui.value.openId?.let { loadDetail(it, quiet = true) }
    }

    // ---- List ---------------------------------------------------------------

    fun reload() = loadPage(reset = true)

    fun loadMore() {
        val s = _ui.value
        // No further page while any load runs or after the last page; with page 3 of pages 3 this
        // returns.
        if (s.loading || s.loadingMore || s.page >= s.pages) return
        loadPage(reset = false)
    }

    fun setSearch(q: String) {
        // The search text is stored at once so the field shows it, while only the list fetch
        // waits.
        _ui.update { it.copy(search = q) }
        searchJob?.cancel()
        // Debounce typing before reloading the list.
        searchJob = viewModelScope.launch {
            delay(350)
            reload()
        }
    }

    fun setFilter(f: TaskFilter) {
        // A filter change restarts the list from page 1 with the new key.
        _ui.update { it.copy(filter = f) }
        reload()
    }

    fun setAssigned(a: String?) {
        _ui.update { it.copy(assigned = a) }
        reload()
    }

    fun startAdd() {
        _ui.update { it.copy(adding = true) }
        loadMeta()
    }

    fun cancelAdd() = _ui.update { it.copy(adding = false) }

    /**
     * On success the form meta is stored; on failure only a message is shown and the form stays
     * open.
     */
    private fun loadMeta() = viewModelScope.launch {
        when (val r = repo.taskMeta()) {
            is ApiResult.Ok -> _ui.update { it.copy(meta = r.value) }
            is ApiResult.Failed -> _messages.tryEmit(r.message)
            ApiResult.Offline -> _messages.tryEmit(offline())
        }
    }

    fun createTask(body: CreateTaskRequest) {
        // Blocks a second submit while any save is running; saving is cleared before the result is
        // handled in every branch.
        if (_ui.value.saving) return
        _ui.update { it.copy(saving = true) }
        viewModelScope.launch {
            val r = repo.createTask(body)
            _ui.update { it.copy(saving = false) }
            when (r) {
                is ApiResult.Ok -> {
                    val v = r.value
                    // Close the add form and switch to the Open filter.
                    _ui.update { it.copy(filter = TaskFilter.Open, adding = false) }
                    _messages.tryEmit(
                        if (v.assigned_to_name != null) "Task added · assigned to ${v.assigned_to_name}" else "Task added"
                    )
                    reload()
                    // The created task is opened only when its visible flag is set. The list
                    // reload and the detail load run as separate coroutines.
                    if (v.visible) open(v.task_id)
                }
                is ApiResult.Failed -> _messages.tryEmit(r.message)
                ApiResult.Offline -> _messages.tryEmit("${offline()} The task was not added.")
            }
        }
    }

    fun approve(action: String, comment: String?, onDone: () -> Unit = {}) {
        val id = _ui.value.openId ?: return
        if (_ui.value.saving) return
        _ui.update { it.copy(saving = true) }
        viewModelScope.launch {
            // The comment is trimmed, and a blank one is sent as null.
            val r = repo.approveTask(id, action, comment?.trim()?.ifBlank { null })
            _ui.update { it.copy(saving = false) }
            when (r) {
                is ApiResult.Ok -> {
                    _messages.tryEmit(if (action == "approve") "Task approved · Completed" else "Sent back to In Progress")
                    onDone()
                    // onDone runs only on success. Success and failure both refresh the detail
                    // quietly; offline changes nothing and skips the refresh.
                    loadDetail(id, quiet = true)
                }
                is ApiResult.Failed -> {
                    _messages.tryEmit(r.message)
                    loadDetail(id, quiet = true)
                }
                ApiResult.Offline -> _messages.tryEmit("${offline()} Nothing was changed.")
            }
        }
    }

    // ---- Detail -------------------------------------------------------------

    fun open(id: String) {
        // Clearing the old detail and error keeps the previous task from showing while the new one
        // loads.
        _ui.update { it.copy(openId = id, detail = null, detailError = null) }
        loadDetail(id, quiet = false)
    }

    fun close() {
        _ui.update { it.copy(openId = null, detail = null, detailError = null) }
        // Reloading on close brings changes made in the detail into the list.
        reload()
    }

    fun retryDetail() {
        _ui.value.openId?.let { loadDetail(it, quiet = false) }
    }

    fun setStatus(status: String) {
        val id = _ui.value.openId ?: return
        if (_ui.value.saving) return
        _ui.update { it.copy(saving = true) }
        viewModelScope.launch {
            val r = repo.setTaskStatus(id, status)
            _ui.update { it.copy(saving = false) }
            when (r) {
                is ApiResult.Ok -> {
                    _messages.tryEmit(if (r.value.sent_for_review) "Sent to your manager for approval" else "Status updated")
                    loadDetail(id, quiet = true)
                }
                is ApiResult.Failed -> { _messages.tryEmit(r.message); if (r.code == "TASK_NOT_FOUND") loadDetail(id, true) }
                ApiResult.Offline -> _messages.tryEmit("${offline()} The status was not changed.")
            }
        }
    }

    fun addComment(text: String, onDone: () -> Unit) {
        val id = _ui.value.openId ?: return
        // Blank text is rejected before saving is set, so no request or flag change happens.
        if (_ui.value.saving || text.isBlank()) return
        _ui.update { it.copy(saving = true) }
        viewModelScope.launch {
            val r = repo.commentTask(id, text.trim())
            _ui.update { it.copy(saving = false) }
            when (r) {
                is ApiResult.Ok -> { _messages.tryEmit("Comment added"); onDone(); loadDetail(id, quiet = true) }
                is ApiResult.Failed -> { _messages.tryEmit(r.message); if (r.code == "TASK_NOT_FOUND") loadDetail(id, true) }
                ApiResult.Offline -> _messages.tryEmit("${offline()} Your comment was not saved.")
            }
        }
    }

    // ---- Internals ----------------------------------------------------------

    private fun loadPage(reset: Boolean) {
        // The snapshot s is read before the loading flags are set, so the search, filter and
        // assignee used are those at call time.
        listJob?.cancel()
        val s = _ui.value
        // A reset always asks for page 1; otherwise it asks for the next page, e.g. page 2 gives
        // 3.
        val page = if (reset) 1 else s.page + 1
        _ui.update { if (reset) it.copy(loading = true, error = null) else it.copy(loadingMore = true) }
        listJob = viewModelScope.launch {
            when (val r = repo.tasks(s.search.trim(), s.filter.key, page, s.assigned)) {
                is ApiResult.Ok -> _ui.update { cur ->
                    val merged = if (reset) r.value.items
                    else (cur.items + r.value.items).distinctBy { it.task_id }
                    // The server's page and pages replace the local ones and drive the loadMore
                    // guard. businessScope is true only for the scope "business", and a null
                    // assignees list becomes empty.
                    cur.copy(
                        loading = false, loadingMore = false, loaded = true, error = null,
                        items = merged, counts = r.value.counts, total = r.value.total,
                        page = r.value.page, pages = r.value.pages,
                        businessScope = r.value.scope == "business", assignees = r.value.assignees ?: emptyList(),
                    )
                }
                is ApiResult.Failed -> _ui.update { it.copy(loading = false, loadingMore = false, error = r.message) }
                ApiResult.Offline -> _ui.update { it.copy(loading = false, loadingMore = false, error = offline()) }
            }
        }
    }

    private fun loadDetail(id: String, quiet: Boolean) {
        // A quiet load shows no spinner and leaves any existing detail and error in place until
        // the answer arrives.
        if (!quiet) _ui.update { it.copy(detailLoading = true, detailError = null) }
        viewModelScope.launch {
            val r = repo.task(id)
            // An answer for a task the user has closed or left for another one is dropped.
            if (_ui.value.openId != id) return@launch
            when (r) {
                is ApiResult.Ok -> _ui.update { it.copy(detail = r.value, detailLoading = false, detailError = null) }
                is ApiResult.Failed -> {
                    if (r.code == "TASK_NOT_FOUND") {
                        // The task is gone: close it and drop it from the list.
                        _ui.update {
                            it.copy(detailLoading = false, openId = null, detail = null,
                                items = it.items.filterNot { t -> t.task_id == id })
                        }
                        _messages.tryEmit("This task is no longer assigned to you.")
                        // The reload refreshes counts and totals after the removal.
                        reload()
                    } else _ui.update { it.copy(detailLoading = false, detailError = r.message) }
                }
                // Offline keeps any detail already shown and adds the offline text as the error.
                ApiResult.Offline -> _ui.update { it.copy(detailLoading = false, detailError = offline()) }
            }
        }
    }

    /**
     * Builds the offline notice from the application context; several actions append their own
     * sentence to it.
     */
    private fun offline() = DeviceInfo.offlineMessage(getApplication())
}
