package com.renvavo.staff.push

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The link of a tapped notification, held until MainScaffold opens it. */
object DeepLink {

    private val _pending = MutableStateFlow<String?>(null)
    val pending: StateFlow<String?> = _pending

    fun offer(link: String?) {
        if (link != null) _pending.value = link
    }

    fun consume() {
        _pending.value = null
    }

    /**
     * "leads/<id>" or "tasks/<id>" (the id may be left out) to the module and item id; anything
     * else gives null.
     */
    fun parse(payload: String): Pair<String, String?>? {
        val parts = payload.trim('/').split('/')
        val module = parts[0]
        if ((module != "leads" && module != "tasks") || parts.size > 2) return null
        return module to parts.getOrNull(1)?.takeIf { it.isNotBlank() }
    }
}
