/*
 * Drives a leads screen: a single LeadsUi state flow holds the filtered, paged list, the open
 * lead's detail and the add form, and a shared flow carries one-off text messages. Filter setters,
 * onResume and close all go through loadPage, which cancels the previous list request so only the
 * newest one writes results. Detail loads and every edit go through loadDetail and act, which both
 * key on openId. Three collectors started in init react to push events, lead permission changes
 * and user switches. Every repository call returns an ApiResult, and each of its Ok, Failed and
 * Offline branches either updates state or emits a message.
 */
package com.renvavo.staff.ui.leads

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.dto.CreateLeadRequest
import com.renvavo.staff.data.remote.dto.FollowUpRequest
import com.renvavo.staff.data.remote.dto.LeadUpdateRequest
import com.renvavo.staff.data.remote.dto.OkResponse
import com.renvavo.staff.push.Push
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

class LeadsViewModel(app: Application) : AndroidViewModel(app) {
    private val container = (app as StaffApp).container
    private val repo = container.repository

    private val _ui = MutableStateFlow(LeadsUi())
    val ui: StateFlow<LeadsUi> = _ui

    /**
     * Messages are sent with tryEmit, which never suspends: up to four can wait for a slow
     * collector and further ones are dropped. With no collector attached a message is lost,
     * because nothing is replayed.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages

    /**
     * Holds the pending debounced search reload, so each new keystroke can cancel the previous
     * one.
     */
    private var searchJob: Job? = null
    /**
     * Holds the in-flight list request, so a newer load or a user switch can cancel it before it
     * writes stale items.
     */
    private var listJob: Job? = null

    init {
        // Reload the list when a new-lead push arrives.
        viewModelScope.launch {
            // A reload happens only after the list has loaded once, so a push never triggers the
            // first fetch.
            Push.received.collect { type ->
                if (type == "new_lead" && _ui.value.loaded) reload()
            }
        }
        // Follow the lead permission; without view access the state is reset.
        viewModelScope.launch {
            repo.leadAccess.collect { perm ->
                if (!perm.view) {
                    // A full reset clears the list, detail, add form and perms together.
                    _ui.value = LeadsUi()
                } else {
                    _ui.update { it.copy(perms = perm) }
                }
            }
        }
        // Reset the state when the signed-in user changes.
        viewModelScope.launch {
            // The session is mapped to the user id and deduplicated, so session updates for the
            // same user do not wipe the screen.
            container.store.session.map { it?.user?.user_id }
                .distinctUntilChanged().drop(1).collect {
                // Skips the first session value, so a lead opened by a deep link on a cold start
                // stays open; the current access is kept so the screen does not flash as denied.
                listJob?.cancel()
                // The old request is cancelled first, so a page fetched for the previous user
                // cannot land in the fresh state.
                _ui.value = LeadsUi(perms = repo.leadAccess.value)
            }
        }
    }

    fun onResume() {
        // Without view access nothing is fetched on resume.
        if (!repo.leadAccess.value.view) return
        loadMeta()
        reload()
        val openId = _ui.value.openId
        // A quiet refresh keeps the open detail visible while it updates.
        if (openId != null) loadDetail(openId, quiet = true)
    }

    private fun loadMeta() = viewModelScope.launch {
        val r = repo.leadsMeta()
        if (r is ApiResult.Ok) {
            val m = r.value
            // A failed or offline meta load is ignored, and the previous stages, sources and staff
            // stay in place.
            _ui.update { it.copy(stages = m.stages, sources = m.sources, staff = m.staff, followUpTypes = m.follow_up_types) }
        }
    }

    // ---- Add a lead ----
    fun startAdd() {
        _ui.update { it.copy(adding = true, duplicate = null) }
        // Meta is fetched again only when no sources are present yet, for example when the first
        // load failed.
        if (_ui.value.sources.isEmpty()) loadMeta()
    }

    fun cancelAdd() = _ui.update { it.copy(adding = false, duplicate = null) }

    fun dismissDuplicate() = _ui.update { it.copy(duplicate = null) }

    /** Open the existing lead that the duplicate points to. */
    fun openDuplicate() {
        val id = _ui.value.duplicate?.lead_id ?: return
        _ui.update { it.copy(adding = false, duplicate = null) }
        open(id)
    }

    fun createLead(body: CreateLeadRequest) {
        // This saving flag is also checked by act, so a create and an edit cannot run at the same
        // time, and a double tap cannot submit twice.
        if (_ui.value.saving) return
        _ui.update { it.copy(saving = true, duplicate = null) }
        viewModelScope.launch {
            val r = repo.createLead(body)
            // Saving is cleared before the branch, so it resets on every outcome.
            _ui.update { it.copy(saving = false) }
            when (r) {
                is ApiResult.Ok -> {
                    val v = r.value
                    _ui.update { it.copy(adding = false) }
                    // Example: name "Asha" with visible false gives "assigned to Asha"; a null
                    // name gives "Lead added"; a name with visible true gives the dotted form.
                    val msg = when {
                        v.assigned_to_name != null && !v.visible ->
                            "Lead added and assigned to ${v.assigned_to_name}"
                        v.assigned_to_name == null -> "Lead added"
                        else -> "Lead added · assigned to ${v.assigned_to_name}"
                    }
                    _messages.tryEmit(msg)
                    reload()
                    // The new lead is opened only when the response marks it visible to this user.
                    if (v.visible) open(v.lead_id)
                }
                is ApiResult.Failed ->
                    if (r.code == "DUPLICATE_LEAD" && r.body?.existing != null)
                        // The add form stays open (adding is not cleared) so the user can choose
                        // between openDuplicate and dismissDuplicate.
                        _ui.update { it.copy(duplicate = r.body.existing) }
                    else _messages.tryEmit(r.message)
                ApiResult.Offline -> _messages.tryEmit(offline() + " The lead was not added.")
            }
        }
    }

    // ---- List (including pagination) ----
    fun reload() = loadPage(reset = true)

    fun loadMore() {
        val s = _ui.value
        // Example: with page 3 of 3, or while any load is running, no request is made.
        if (s.loading || s.loadingMore || s.page >= s.pages) return
        loadPage(reset = false)
    }

    fun setSearch(q: String) {
        _ui.update { it.copy(search = q) }
        searchJob?.cancel()
        // The query is stored at once so the field shows it, but the request waits 350 ms after
        // the last keystroke.
        searchJob = viewModelScope.launch { delay(350); reload() }
    }

    /**
     * Each of these filter changes reloads at once, with no debounce; reload cancels any list
     * request still running.
     */
    fun setStage(stage: String?) { _ui.update { it.copy(stage = stage) }; reload() }
    fun setFilter(f: FollowUpFilter) { _ui.update { it.copy(filter = f) }; reload() }
    fun setView(v: ViewFilter) { _ui.update { it.copy(view = v) }; reload() }
    fun setAssigned(a: String?) { _ui.update { it.copy(assigned = a) }; reload() }

    private fun loadPage(reset: Boolean) {
        listJob?.cancel()
        // The state is captured before loading flags are set, and this snapshot supplies the
        // query, filters and page for the request.
        val s = _ui.value
        // Example: with page 2 loaded, loadMore requests page 3; reload always requests page 1.
        val page = if (reset) 1 else s.page + 1
        _ui.update { if (reset) it.copy(loading = true, error = null) else it.copy(loadingMore = true) }
        listJob = viewModelScope.launch {
            val r = repo.leads(s.search.trim(), s.stage, s.filter.key, page,
                assigned = s.assigned, view = s.view.key)
            when (r) {
                is ApiResult.Ok -> {
                    val p = r.value
                    _ui.update {
                        // Only an unfiltered load updates the new-lead count.
                        if (s.search.isBlank() && s.stage == null && s.assigned == null) {
                            // This passes counts.new to the repository only when search, stage and
                            // assigned are all empty; filter and view are not part of this check.
                            repo.setNewLeads(p.counts.new)
                        }
                        // A reset replaces the items; a next page is appended, and distinctBy
                        // keeps the first copy of any lead that appears on two pages.
                        it.copy(
                            items = if (reset) p.items
                                    else (it.items + p.items).distinctBy { d -> d.lead_id },
                            counts = p.counts,
                            total = p.total,
                            page = p.page,
                            pages = p.pages,
                            businessScope = p.scope == "business",
                            assignees = p.assignees ?: emptyList(),
                            loaded = true,
                            loading = false,
                            loadingMore = false,
                            error = null,
                        )
                    }
                }
                is ApiResult.Failed -> _ui.update {
                    // On failure the items already loaded stay visible beside the error.
                    it.copy(loading = false, loadingMore = false, error = r.message)
                }
                ApiResult.Offline -> _ui.update {
                    it.copy(loading = false, loadingMore = false, error = offline())
                }
            }
        }
    }

    // ---- Detail ----
    fun open(id: String) {
        // The previous lead's detail is cleared so it is never shown under the new id.
        _ui.update { it.copy(openId = id, detail = null, detailError = null) }
        loadDetail(id, quiet = false)
    }

    fun close() {
        _ui.update { it.copy(openId = null, detail = null, detailError = null) }
        // Closing reloads the list so it reflects any edits made in the detail view.
        reload()
    }

    /**
     * Load detail. A quiet refresh keeps the current detail on screen; otherwise
     * a loading state is shown. A response for a lead that is no longer open is
     * ignored. LEAD_NOT_FOUND means the lead is no longer assigned to this user:
     * the row is dropped from the list and the detail is closed.
     */
    private fun loadDetail(id: String, quiet: Boolean) {
        if (!quiet) _ui.update { it.copy(detailLoading = true, detailError = null) }
        viewModelScope.launch {
            val r = repo.lead(id)
            if (_ui.value.openId != id) return@launch
            when (r) {
                is ApiResult.Ok -> _ui.update {
                    it.copy(detail = r.value, detailLoading = false, detailError = null)
                }
                is ApiResult.Failed -> {
                    val notFound = r.code == "LEAD_NOT_FOUND"
                    // Clearing openId here also makes any later response for this lead be dropped
                    // by the openId check.
                    if (notFound)
                        _ui.update {
                            it.copy(
                                items = it.items.filterNot { d -> d.lead_id == id },
                                openId = null, detail = null, detailLoading = false,
                            )
                        }
                    else
                        _ui.update { it.copy(detailLoading = false, detailError = r.message) }
                    if (notFound) {
                        _messages.tryEmit("This lead is no longer assigned to you.")
                        reload()
                    }
                }
                ApiResult.Offline -> _ui.update {
                    it.copy(detailLoading = false, detailError = offline())
                }
            }
        }
    }

    /**
     * The elvis operator to Unit makes the function return Unit whether or not a lead is open.
     */
    fun retryDetail() = _ui.value.openId?.let { loadDetail(it, quiet = false) } ?: Unit

    /** Shared shape for every lead mutation. Acts on the currently open lead. */
    private fun act(
        success: String,
        onDone: () -> Unit = {},
        block: suspend (String) -> ApiResult<OkResponse>,
    ) {
        // Returns silently when no lead is open or another save is running; the id is captured
        // now, so a lead opened during the request does not change its target.
        val id = _ui.value.openId ?: return
        if (_ui.value.saving) return
        _ui.update { it.copy(saving = true) }
        viewModelScope.launch {
            val r = block(id)
            _ui.update { it.copy(saving = false) }
            when (r) {
                is ApiResult.Ok -> {
                    _messages.tryEmit(success)
                    // onDone runs only on success, before the detail is refreshed.
                    onDone()
                    loadDetail(id, quiet = true)
                }
                is ApiResult.Failed -> {
                    _messages.tryEmit(r.message)
                    // The quiet refresh hits loadDetail's not-found path, which drops the row and
                    // closes the detail.
                    if (r.code == "LEAD_NOT_FOUND") loadDetail(id, quiet = true)
                }
                // This message is fixed and does not use offline().
                ApiResult.Offline -> _messages.tryEmit(
                    "You're offline. Your change was not saved — please try again when connected."
                )
            }
        }
    }

    fun saveEdits(body: LeadUpdateRequest, onDone: () -> Unit) =
        act("Lead updated", onDone) { id -> repo.updateLead(id, body) }

    fun changeStage(stage: String, note: String, onDone: () -> Unit) =
        act("Stage changed to $stage", onDone) { id ->
            repo.updateLead(
                id,
                // The note is sent along with the stage change.
                LeadUpdateRequest(stage = stage, stage_change_note = note.trim().ifBlank { null }),
            )
        }

    fun addRemark(text: String, onDone: () -> Unit) =
        act("Remark added", onDone) { id -> repo.addRemark(id, text.trim()) }

    fun scheduleFollowUp(dateTime: String, type: String, notes: String, onDone: () -> Unit) =
        act("Follow-up saved", onDone) { id ->
            repo.followUp(id, FollowUpRequest(dateTime, type, notes.trim().ifBlank { null }))
        }

    fun completeFollowUp(notes: String, onDone: () -> Unit) =
        act("Follow-up marked done", onDone) { id ->
            repo.followUp(id, FollowUpRequest(notes = notes.trim().ifBlank { null }, action = "complete"))
        }

    /**
     * createLead adds one more sentence to this text.
     */
    private fun offline() = DeviceInfo.offlineMessage(getApplication()) + " Leads need a connection."
}
