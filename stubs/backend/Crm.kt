// Stand-in for the Renvavo CRM backend, for local runs and tests only (not the real server): the
// in-memory data (seeded relative to today in Asia/Kolkata) and the work behind each mobile
// endpoint the app calls. CrmStub serves it over HTTP.
package backend

import com.squareup.moshi.Moshi
import java.time.*
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.*

typealias J = Map<String, Any?>

/** An error answer: HTTP status plus the ErrorBody fields the app reads (detail, code, extras). */
class ApiErr(val status: Int, val code: String, val detail: String, val extra: J) : RuntimeException(detail)

internal val JSON = Moshi.Builder().build().adapter(Any::class.java)
internal val OK: J = mapOf("ok" to true)
internal fun obj(vararg p: Pair<String, Any?>): J = linkedMapOf(*p) // null values are left out of the JSON
private fun err(status: Int, code: String, detail: String, vararg extra: Pair<String, Any?>): Nothing =
    throw ApiErr(status, code, detail, mapOf(*extra))

private val IST: ZoneId = ZoneId.of("Asia/Kolkata")
private val LEAD_KEYS = listOf("view", "edit", "remarks", "followup", "create", "all_leads")
private val TASK_KEYS = listOf("view", "update", "comment", "create", "all_tasks", "approve")
private val FU_TYPES = listOf("call", "meeting", "visit", "whatsapp", "email")
private val PRIORITIES = listOf("low", "medium", "high", "urgent")
private val LABELS = mapOf("to_do" to "To Do", "in_progress" to "In Progress", "in_review" to "In Review", "done" to "Completed")
private val SHOW = DateTimeFormatter.ofPattern("dd MMM, hh:mm a", Locale.ENGLISH)
private fun today(): LocalDate = LocalDate.now(IST)
private fun at(d: LocalDate, h: Int, m: Int = 0): Instant = d.atTime(h, m).atZone(IST).toInstant()
private fun Instant.day(): LocalDate = atZone(IST).toLocalDate()
private fun r2(x: Double) = Math.round(x * 100) / 100.0
private fun J.s(k: String) = (this[k] as? String)?.trim()?.takeIf { it.isNotEmpty() }
private fun J.num(k: String) = (this[k] as? Number)?.toDouble()
private fun flags(keys: List<String>, on: Set<String>): J = keys.associateWith { it in on }
private fun bad(msg: String): Nothing = err(400, "VALIDATION_ERROR", msg)
private fun instantOf(v: String?): Instant? = v?.let { s ->
    runCatching { Instant.parse(s) }.recoverCatching { OffsetDateTime.parse(s).toInstant() }
        .recoverCatching { LocalDateTime.parse(s).atZone(IST).toInstant() }
        .recoverCatching { LocalDate.parse(s).atTime(10, 0).atZone(IST).toInstant() }.getOrNull()
}
private fun dateOf(v: String?, what: String): LocalDate =
    v?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: bad("Invalid $what date.")
private fun meters(la1: Double, lo1: Double, la2: Double, lo2: Double): Double {
    val a = sin(Math.toRadians(la2 - la1) / 2).pow(2) +
        cos(Math.toRadians(la1)) * cos(Math.toRadians(la2)) * sin(Math.toRadians(lo2 - lo1) / 2).pow(2)
    return 2 * 6_371_000.0 * asin(sqrt(a))
}
private fun dist(pts: List<Pt>) = r2(pts.zipWithNext { a, b -> meters(a.lat, a.lng, b.lat, b.lng) }.sum())
private fun bucket(at: Instant?): String {
    val d = at?.day() ?: return "none"
    return if (d < today()) "overdue" else if (d == today()) "today" else "upcoming"
}
private fun isOpen(t: Task) = t.status == "to_do" || t.status == "in_progress"
private fun tbucket(t: Task) = when {
    t.status == "done" -> "completed"
    t.status == "in_review" -> "review"
    t.due == null -> "none"
    t.due < today() -> "overdue"
    t.due == today() -> "today"
    else -> "upcoming"
}

class User(val id: String, var name: String, val email: String, var password: String, val empId: String,
           var phone: String?, val role: String, val designation: String, val department: String,
           val leads: Set<String>, val tasks: Set<String>, val reports: Boolean, val salary: Boolean) {
    var picture: String? = null
}
class Pt(val id: String, val kind: String, val lat: Double, val lng: Double, val acc: Double?, val battery: Int?,
         val mock: Boolean, val at: Instant)
class Att(val id: String, val user: String, val date: LocalDate, val inAt: Instant, var outAt: Instant? = null) {
    var outside = false; var stopped = false; val points = mutableListOf<Pt>()
}
/** A remark, timeline entry, follow-up record, task comment or task activity. */
class Note(val id: String, val type: String, val text: String, val by: String?, val at: Instant,
           val due: Instant? = null, val app: Boolean = false)
class Lead(val id: String, val serial: Int, var name: String, var phone: String, var city: String?, var enquiry: String,
           val source: String?, var stage: String, val assigned: String?, val created: Instant) {
    var email: String? = null; var company: String? = null; var updated = created
    var fuAt: Instant? = null; var fuType: String? = null; var fuNotes: String? = null
    var view = "opened"; var openedBy: String? = null; var openedAt: Instant? = null
    val remarks = mutableListOf<Note>(); val timeline = mutableListOf<Note>(); val followups = mutableListOf<Note>()
}
class Task(val id: String, val serial: Int, val title: String, val description: String?, val client: String?,
           val service: String?, val due: LocalDate?, val priority: String, var status: String,
           val assignees: List<String>, val by: String, val review: Boolean, val created: Instant) {
    var updated = created; var submitted: Instant? = null; var completed: Instant? = null
    var approvedBy: String? = null; var approvedAt: Instant? = null; var rejection: String? = null
    val comments = mutableListOf<Note>(); val activity = mutableListOf<Note>()
}
class Session(val token: String, val user: User) {
    var push: String? = null
}

/** One backend's data; a reset replaces the whole instance. [base] is the API address (for photo URLs). */
class Crm(private val base: String) {
    private val seqs = HashMap<String, Int>()
    private fun nid(p: String) = p + seqs.merge(p, 1, Int::plus)
    private val now: Instant get() = Instant.now()
    private val seeded = today()

    private val users = listOf(
        User("u1", "Priya Sharma", "staff@renvavo.test", "staff123", "EMP001", "9876500001", "staff",
            "Sales Executive", "Sales", setOf("view", "edit", "remarks", "followup", "create"),
            setOf("view", "update", "comment", "create"), true, false),
        User("u2", "Arjun Verma", "attend@renvavo.test", "attend123", "EMP002", "9876500002", "staff",
            "Field Technician", "Service", emptySet(), emptySet(), false, false),
        User("u3", "Meera Iyer", "approver@renvavo.test", "approve123", "EMP003", "9876500003", "manager",
            "Sales Manager", "Sales", LEAD_KEYS.toSet(), TASK_KEYS.toSet(), true, false),
        User("u4", "Rahul Nair", "salary@renvavo.test", "salary123", "EMP004", "9876500004", "staff",
            "Accounts Executive", "Accounts", emptySet(), emptySet(), false, true),
    )
    private fun user(id: String?) = users.firstOrNull { it.id == id }
    private val business = obj("business_id" to "b1", "name" to "Renvavo Demo Pvt Ltd")
    private val offices = listOf(
        obj("name" to "Head Office", "latitude" to 12.9716, "longitude" to 77.5946, "radius_meters" to 200.0),
        obj("name" to "Whitefield Branch", "latitude" to 12.9698, "longitude" to 77.75, "radius_meters" to 150.0))
    private val config = linkedMapOf<String, Any?>("tracking_enabled" to true, "interval_minutes" to 2,
        "min_distance_m" to 25, "require_location_punch_in" to false, "require_location_punch_out" to false,
        "geofence_enabled" to true, "geofence_mode" to "block", "office_start_time" to "09:30",
        "office_end_time" to "18:30", "offices" to offices)
    private fun on(k: String) = config[k] == true
    private val stages = listOf("New" to "#6366F1", "Contacted" to "#0EA5E9", "Interested" to "#F59E0B",
        "Negotiation" to "#8B5CF6", "Won" to "#10B981", "Lost" to "#EF4444")
    private val sources = listOf("Website", "Referral", "Walk-in", "Facebook", "Google Ads", "Cold Call")
    private val clients = listOf("c1" to "Sunrise Hotels", "c2" to "GreenLeaf Foods", "c3" to "Apex Motors")
    private val services = listOf("installation" to "Installation", "maintenance" to "Maintenance",
        "survey" to "Site Survey", "consultation" to "Consultation")
    private fun client(id: String?) = clients.firstOrNull { it.first == id }?.second
    private fun svc(key: String?) = services.firstOrNull { it.first == key }?.second

    private val atts = mutableListOf<Att>()
    private val leaves = mutableListOf<Triple<String, LocalDate, String>>()
    private val leads = mutableListOf<Lead>()
    private val tasks = mutableListOf<Task>()
    private val slips = mutableListOf<J>()
    private val sessions = HashMap<String, Session>()
    private val revoked = HashSet<String>()
    private val pushTokens = LinkedHashMap<String, MutableSet<String>>()
    private val events = mutableListOf<J>()
    private val photos = HashMap<String, ByteArray>()

    init { seed() }

    private fun seed() {
        val t = seeded
        // Five weeks of attendance, Sundays off, with late, half-day, leave and absent days.
        for (u in users) for (i in 35 downTo 1) {
            val d = t.minusDays(i.toLong())
            if (d.dayOfWeek == DayOfWeek.SUNDAY) continue
            val k = (i + u.id.last().code) % 12
            if (k == 7) leaves += Triple(u.id, d, "Casual Leave")
            if (k == 7 || k == 11) continue
            val m = (i * 7) % 18
            val a = Att(nid("att"), u.id, d, if (k == 3) at(d, 9, 52) else at(d, 9, 15 + m),
                if (k == 5) at(d, 13, 40) else at(d, 18, 30 + m % 10))
            if (u.id == "u1") listOf(0.0 to 0.0, 0.004 to 0.006, 0.009 to 0.011, 0.004 to 0.003, 0.0 to 0.0)
                .forEachIndexed { j, (dl, dn) ->
                    val kind = if (j == 0) "punch_in" else if (j == 4) "punch_out" else "track"
                    val time = if (j == 4) a.outAt!! else a.inAt.plusSeconds(j * 3600L)
                    a.points += Pt(nid("loc"), kind, 12.9716 + dl, 77.5946 + dn, 12.0, 90 - j * 5, i == 2 && j == 2, time)
                }
            atts += a
        }
        fun lead(name: String, city: String, enquiry: String, source: String, stage: String, to: String,
                 fu: Instant?, type: String = "call", new: Boolean = false, ago: Long = 10) =
            Lead(nid("lead"), leads.size + 1, name, "98111000%02d".format(leads.size + 1), city, enquiry, source,
                stage, to, at(t.minusDays(ago), 11)).also { l ->
                l.fuAt = fu
                l.fuType = fu?.let { type }
                if (new) l.view = "new" else { l.openedBy = to; l.openedAt = l.created.plusSeconds(3600) }
                l.timeline += Note(nid("tl"), "created", "Lead created by Meera Iyer", "u3", l.created)
                fu?.let { l.followups += Note(nid("fu"), type, "Follow-up scheduled", to, l.created, it) }
                leads += l
            }
        lead("Rohit Mehta", "Bengaluru", "Solar rooftop for villa", "Website", "Contacted", "u1", at(t.minusDays(1), 11))
            .remarks += Note(nid("rm"), "remark", "Asked for a site visit next week.", "u1", at(t.minusDays(2), 15))
        lead("Anita Desai", "Mysuru", "Office AMC quote", "Referral", "Interested", "u1", at(t, 16), "meeting")
        lead("Karan Shah", "Bengaluru", "Bulk order enquiry", "Walk-in", "Negotiation", "u1", at(t.plusDays(3), 11, 30), "visit")
        lead("Sneha Rao", "Hubballi", "Product demo request", "Facebook", "New", "u1", null, new = true, ago = 1)
        lead("Vikram Singh", "Bengaluru", "Callback about pricing", "Google Ads", "New", "u1", at(t.minusDays(2), 10), new = true, ago = 3)
        lead("Deepa Nair", "Chennai", "Repeat order", "Referral", "Won", "u1", null)
        lead("Farhan Ali", "Mangaluru", "Not interested for now", "Cold Call", "Lost", "u1", null)
        lead("Lakshmi Iyer", "Bengaluru", "Franchise enquiry", "Website", "Interested", "u3", at(t.plusDays(1), 15), "meeting")
        lead("Naveen Kumar", "Tumakuru", "Service complaint follow-up", "Walk-in", "Contacted", "u3", at(t.minusDays(3), 12))
        lead("Pooja Patil", "Belagavi", "Warranty extension", "Referral", "New", "u3", null, new = true, ago = 2)
        for (n in 11..24) lead("Customer $n", "Bengaluru", "General enquiry", sources[n % sources.size],
            if (n % 2 == 0) "Contacted" else "New", "u1", null, ago = n.toLong())

        fun task(title: String, client: String?, service: String?, due: LocalDate?, priority: String, status: String,
                 to: String, by: String = "u3", review: Boolean = false) =
            Task(nid("task"), tasks.size + 1, title, "$title.", client, service, due, priority, status, listOf(to), by,
                review, at(t.minusDays(4), 10)).also {
                it.activity += Note(nid("ac"), "created", "Task created by ${user(by)!!.name}", by, it.created)
                tasks += it
            }
        task("Submit site survey report", "c1", "survey", t.minusDays(1), "high", "in_progress", "u1")
            .comments += Note(nid("cm"), "comment", "Please attach the site photos.", "u3", at(t.minusDays(2), 17))
        task("Call GreenLeaf about the invoice", "c2", null, t, "medium", "to_do", "u1", by = "u1")
        task("Prepare quotation for Apex Motors", "c3", "consultation", t.plusDays(3), "low", "to_do", "u1")
        task("Update client contact notes", null, null, null, "medium", "to_do", "u1", by = "u1")
        task("Install water purifier at Sunrise Hotels", "c1", "installation", t.minusDays(1), "high", "in_review", "u1",
            review = true).submitted = at(t.minusDays(1), 17)
        task("Quarterly maintenance visit", "c2", "maintenance", t.minusDays(2), "medium", "done", "u1")
            .completed = at(t.minusDays(2), 16)
        task("Deliver product training", "c3", "consultation", t.plusDays(1), "urgent", "in_progress", "u1", review = true)
        task("Review team targets", null, null, t, "medium", "to_do", "u3")

        for (k in 1..3) {
            val ym = YearMonth.from(t).minusMonths(k.toLong())
            val ded = 1800.0 + 100 * k
            slips += obj("slip_id" to "slip-$ym", "month" to ym.monthValue, "year" to ym.year, "gross_salary" to 30000.0,
                "status" to if (k == 1) "processed" else "credited", "total_deductions" to ded, "net_payable" to 30000 - ded)
        }
    }

    // ── Plumbing ──

    /** Answers one API call (path relative to the API base); throws [ApiErr] for error answers. */
    fun route(m: String, path: String, q: Map<String, String>, raw: ByteArray, auth: String?, ctype: String?): Any? {
        @Suppress("UNCHECKED_CAST")
        val b: J by lazy {
            if (raw.isEmpty()) emptyMap()
            else runCatching { JSON.fromJson(raw.decodeToString()) }.getOrNull() as? J
                ?: err(400, "BAD_REQUEST", "The request body is not valid JSON.")
        }
        val p = path.trim('/').split('/')
        if (m == "GET" && p.size == 3 && p[1] == "media") return photos[p[2].removeSuffix(".jpg")] ?: err(404, "NOT_FOUND", "No such photo.")
        if (m == "POST" && path == "mobile/login") return login(b)
        if (m == "POST" && path == "mobile/login/google") return google(b)
        val s = session(auth)
        val u = s.user
        val id = p.getOrElse(2) { "" }
        val key = if (p.size >= 3 && p[1] in setOf("leads", "tasks") && id != "meta")
            (listOf(p[0], p[1], "{id}") + p.drop(3)).joinToString("/") else path
        return when ("$m $key") {
            "POST mobile/logout" -> { sessions.remove(s.token); OK }
            "GET mobile/me" -> obj("profile" to profileJ(u), "salary_enabled" to u.salary)
            "PUT mobile/me" -> updateMe(u, b)
            "POST mobile/me/password" -> password(u, b)
            "POST mobile/me/photo" -> upload(u, raw, ctype)
            "DELETE mobile/me/photo" -> { u.picture?.let { photos.remove(it.substringAfterLast('/').removeSuffix(".jpg")) }; u.picture = null; OK }
            "GET mobile/me/attendance" -> month(u, q["month"])
            "GET mobile/me/salary" -> salary(u)
            "GET mobile/home" -> home(u)
            "GET mobile/profile" -> obj("user" to userJ(u), "business" to business, "config" to config,
                "today" to todayOf(u), "permissions" to perms(u))
            "GET mobile/attendance/today" -> todayOf(u)
            "POST mobile/attendance/punch-in" -> punchIn(u, b)
            "POST mobile/attendance/punch-out" -> punchOut(u, b)
            "GET mobile/attendance/history" -> history(u, q)
            "GET mobile/location/history" -> locationHistory(u, q)
            "POST mobile/location/sync" -> sync(u, b)
            "POST mobile/tracking/event" -> {
                events += obj("user" to u.email, "event" to (b.s("event") ?: bad("Missing event.")),
                    "attendance_id" to b.s("attendance_id"), "info" to b.s("info"), "at" to "$now")
                OK
            }
            "POST mobile/push/register" -> {
                val tok = b.s("token") ?: b.values.firstOrNull { it is String && it.isNotBlank() } as String?
                    ?: bad("Missing push token.")
                s.push?.let { pushTokens[u.email]?.remove(it) }
                s.push = tok
                pushTokens.getOrPut(u.email) { linkedSetOf() } += tok
                OK
            }
            "POST mobile/push/unregister" -> { s.push?.let { pushTokens[u.email]?.remove(it) }; s.push = null; OK }
            "GET mobile/leads/meta" -> { needLeads(u); obj("permissions" to flags(LEAD_KEYS, u.leads),
                "stages" to stageList(), "follow_up_types" to FU_TYPES, "sources" to sources,
                "staff" to staff("all_leads" in u.leads, { "view" in it.leads })) }
            "GET mobile/leads" -> leadsPage(u, q)
            "POST mobile/leads" -> createLead(u, b)
            "GET mobile/leads/{id}" -> leadDetail(u, id)
            "PUT mobile/leads/{id}" -> updateLead(u, id, b)
            "POST mobile/leads/{id}/remarks" -> remark(u, id, b)
            "POST mobile/leads/{id}/follow-up" -> followUp(u, id, b)
            "GET mobile/tasks/meta" -> { needTasks(u); obj("permissions" to flags(TASK_KEYS, u.tasks),
                "priorities" to PRIORITIES, "clients" to clients.map { obj("client_id" to it.first, "name" to it.second) },
                "services" to services.map { obj("key" to it.first, "label" to it.second) },
                "staff" to staff("all_tasks" in u.tasks, { "view" in it.tasks })) }
            "GET mobile/tasks" -> tasksPage(u, q)
            "POST mobile/tasks" -> createTask(u, b)
            "GET mobile/tasks/{id}" -> taskDetail(u, id)
            "POST mobile/tasks/{id}/status" -> taskStatus(u, id, b)
            "POST mobile/tasks/{id}/approve" -> approve(u, id, b)
            "POST mobile/tasks/{id}/comments" -> comment(u, id, b)
            "GET mobile/reports/me" -> report(u, q)
            else -> err(404, "NOT_FOUND", "Unknown endpoint: $m /$path")
        }
    }

    /** Test controls: state (push tokens, tracking events), revoke, stop-tracking, config. */
    fun admin(what: String, q: Map<String, String>): Any? = when (what) {
        "state" -> obj("push_tokens" to pushTokens, "events" to events)
        "revoke" -> { sessions.values.filter { it.user.email == q["user"] }.forEach { revoked += it.token; sessions.remove(it.token) }; OK }
        "stop-tracking" -> { atts.filter { it.outAt == null && user(it.user)?.email == q["user"] }.forEach { it.stopped = true }; OK }
        "config" -> { q.forEach { (k, v) -> config[k] = v.toBooleanStrictOrNull() ?: v.toIntOrNull() ?: v }; OK }
        else -> err(404, "NOT_FOUND", "Unknown stub control: $what")
    }

    private fun session(h: String?): Session {
        val tok = h?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim().orEmpty()
        if (tok.isEmpty()) err(401, "AUTH_REQUIRED", "Please sign in to continue.")
        if (tok in revoked) err(401, "SESSION_REVOKED", "You were signed out by your administrator. Please sign in again.")
        return sessions[tok] ?: err(401, "SESSION_EXPIRED", "Your session has expired. Please sign in again.")
    }

    private fun staff(all: Boolean, can: (User) -> Boolean, count: ((User) -> Int)? = null) = if (!all) null else
        users.filter(can).map { w -> obj("user_id" to w.id, "name" to w.name, "count" to count?.invoke(w)) }
    private fun stageList() = stages.map { obj("key" to it.first, "label" to it.first, "color" to it.second) }

    private fun noteJ(n: Note) = obj("id" to n.id, "type" to n.type, "text" to n.text, "by" to user(n.by)?.name,
        "at" to "${n.at}", "due" to n.due?.toString(), "via_app" to n.app)

    // ── Auth and profile ──

    private fun perms(u: User) = obj("attendance" to obj("view" to true), "leads" to flags(LEAD_KEYS, u.leads),
        "tasks" to flags(TASK_KEYS, u.tasks), "reports" to obj("view" to u.reports))
    private fun userJ(u: User) = obj("user_id" to u.id, "employee_id" to u.empId, "name" to u.name, "email" to u.email,
        "role" to u.role, "designation" to u.designation, "department" to u.department, "picture" to u.picture)
    private fun profileJ(u: User) = userJ(u) + obj("phone" to u.phone, "date_of_joining" to "2023-04-10",
        "business_name" to business["name"])

    private fun signedIn(u: User): J {
        val tok = "stub-" + UUID.randomUUID()
        sessions[tok] = Session(tok, u)
        return obj("token" to tok, "expires_in" to 2_592_000, "user" to userJ(u), "business" to business,
            "config" to config, "today" to todayOf(u), "permissions" to perms(u))
    }

    private fun login(b: J): J {
        val id = b.s("identifier")
        val pw = b["password"] as? String
        if (id == null || pw.isNullOrEmpty()) bad("Enter your email or employee ID and your password.")
        val u = users.firstOrNull { id.equals(it.email, true) || id.equals(it.empId, true) || id == it.phone }
        if (u == null || u.password != pw) err(401, "INVALID_CREDENTIALS", "Incorrect email/employee ID or password.")
        return signedIn(u)
    }

    private fun google(b: J): J {
        val tok = b.s("id_token") ?: bad("Missing Google ID token.")
        // This stub accepts any id_token of the form stub-google:<email> whose email matches a
        // seeded user, and checks nothing else. A Google ID token is a JWT signed by Google, and a
        // verifier checks its signature, audience and expiry.
        if (!tok.startsWith("stub-google:")) err(401, "GOOGLE_TOKEN_INVALID", "Google sign-in could not be verified.")
        return signedIn(users.firstOrNull { it.email.equals(tok.removePrefix("stub-google:"), true) }
            ?: err(403, "GOOGLE_ACCOUNT_NOT_LINKED", "No staff account uses this Google account."))
    }

    private fun updateMe(u: User, b: J): J {
        val name = b["name"] as? String
        val phone = b["phone"] as? String
        if (name != null && name.isBlank()) bad("Name can't be empty.")
        if (!phone.isNullOrBlank() && phone.count(Char::isDigit) !in 10..13) bad("Enter a valid phone number.")
        name?.let { u.name = it.trim() }
        phone?.let { u.phone = it.trim().ifEmpty { null } }
        return obj("ok" to true, "profile" to profileJ(u))
    }

    private fun password(u: User, b: J): J {
        val new = b["new_password"] as? String
        if (b["current_password"] != u.password) err(400, "WRONG_PASSWORD", "Your current password is incorrect.")
        if (new == null || new.length < 6) err(400, "WEAK_PASSWORD", "The new password must be at least 6 characters.")
        u.password = new
        return OK
    }

    private fun upload(u: User, raw: ByteArray, ctype: String?): J {
        val boundary = ctype?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val part = if (boundary.isEmpty()) null else String(raw, Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { "name=\"photo\"" in it.substringBefore("\r\n\r\n") }
        val bytes = part?.substringAfter("\r\n\r\n", "")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
        if (bytes == null || bytes.isEmpty()) err(400, "PHOTO_REQUIRED", "Choose a photo to upload.")
        u.picture?.let { photos.remove(it.substringAfterLast('/').removeSuffix(".jpg")) }
        val id = "p" + UUID.randomUUID().toString().take(8)
        photos[id] = bytes
        u.picture = "${base}mobile/media/$id.jpg"
        return obj("ok" to true, "picture" to u.picture)
    }

    // ── Attendance ──

    private fun officeAt(d: LocalDate, k: String) = LocalTime.parse(config[k] as String).atDate(d).atZone(IST).toInstant()
    private fun hours(a: Att) = a.outAt?.let { r2(Duration.between(a.inAt, it).toMinutes() / 60.0) }
    private fun half(a: Att) = (hours(a) ?: 9.0) < 4.5
    private fun late(a: Att) = Duration.between(officeAt(a.date, "office_start_time"), a.inAt).toMinutes() > 10
    private fun tracking(a: Att?) = a != null && a.outAt == null && on("tracking_enabled") && !a.stopped

    private fun dayJ(a: Att) = obj("date" to "${a.date}", "status" to if (half(a)) "half_day" else "present",
        "punch_in_time" to "${a.inAt}", "punch_out_time" to a.outAt?.toString(), "working_hours" to hours(a),
        "is_late" to late(a), "is_half_day" to half(a), "geofence_exception" to a.outside)

    private fun attJ(a: Att): J {
        val pts = a.points.sortedBy { it.at }
        return obj("attendance_id" to a.id) + dayJ(a) + obj("location_summary" to
            obj("points" to pts.size, "distance_m" to dist(pts), "mock_points" to pts.count { it.mock }))
    }

    private fun todayOf(u: User): J {
        val t = today()
        val a = atts.lastOrNull { it.user == u.id && it.date == t }
        val leave = leaves.firstOrNull { it.first == u.id && it.second == t }
        val state = when {
            a != null && a.outAt == null -> "WORKING"
            a != null -> "PUNCHED_OUT"
            leave != null -> "ON_LEAVE"
            else -> "NOT_STARTED"
        }
        val reason = when {
            state != "WORKING" || tracking(a) -> null
            a?.stopped == true -> "stopped_by_admin"
            else -> "tracking_disabled"
        }
        return obj("state" to state, "date" to "$t", "server_time" to "$now", "attendance" to a?.let { attJ(it) },
            "tracking" to obj("active" to tracking(a), "reason" to reason),
            "leave" to leave?.let { obj("leave_type" to it.third, "start_date" to "$t", "end_date" to "$t") })
    }

    private fun point(m: J, kind: String) = Pt(m.s("location_id") ?: nid("loc"), kind, m.num("latitude") ?: 0.0,
        m.num("longitude") ?: 0.0, m.num("accuracy"), m.num("battery_level")?.toInt(), m["is_mock"] == true,
        instantOf(m.s("captured_at")) ?: now)

    private fun punchIn(u: User, b: J): J {
        atts.lastOrNull { it.user == u.id && it.date == today() }?.let {
            if (it.outAt == null) err(409, "ALREADY_PUNCHED_IN", "You are already punched in.", "today" to todayOf(u))
            err(409, "ALREADY_PUNCHED_OUT", "You have already punched out for today.", "today" to todayOf(u))
        }
        val loc = b["location"] as? J
        if (loc == null && on("require_location_punch_in")) err(400, "LOCATION_REQUIRED", "Your location is required to punch in.")
        var outside = false
        if (loc != null && on("geofence_enabled")) {
            val lat = loc.num("latitude") ?: 0.0
            val lng = loc.num("longitude") ?: 0.0
            val (office, d) = offices.map { it to meters(lat, lng, it["latitude"] as Double, it["longitude"] as Double) }.minBy { it.second }
            if (d > office["radius_meters"] as Double) {
                if (config["geofence_mode"] == "block") err(403, "OUTSIDE_GEOFENCE", "You are outside the allowed office area.",
                    "distance_m" to r2(d), "office_name" to office["name"], "today" to todayOf(u))
                outside = true
            }
        }
        val a = Att(nid("att"), u.id, today(), now).also { it.outside = outside }
        loc?.let { a.points += point(it, "punch_in") }
        atts += a
        return obj("message" to "Punched in", "today" to todayOf(u), "config" to config)
    }

    private fun punchOut(u: User, b: J): J {
        val loc = b["location"] as? J
        val aid = loc?.s("attendance_id")
        val a = atts.lastOrNull { it.user == u.id && it.outAt == null && (aid == null || it.id == aid) }
        if (a == null) {
            if (atts.any { it.user == u.id && (if (aid != null) it.id == aid else it.date == today()) })
                err(409, "ALREADY_PUNCHED_OUT", "You have already punched out.", "today" to todayOf(u))
            err(409, "NOT_PUNCHED_IN", "You have not punched in today.", "today" to todayOf(u))
        }
        if (loc == null && on("require_location_punch_out")) err(400, "LOCATION_REQUIRED", "Your location is required to punch out.")
        a.outAt = (instantOf(b.s("punched_out_at")) ?: now).coerceIn(a.inAt, now)
        loc?.let { a.points += point(it, "punch_out") }
        val j = attJ(a)
        return obj("message" to "Punched out", "today" to todayOf(u), "summary" to obj("punch_in_time" to j["punch_in_time"],
            "punch_out_time" to j["punch_out_time"], "working_hours" to j["working_hours"], "location_summary" to j["location_summary"]))
    }

    private fun sync(u: User, b: J): J {
        val open = atts.lastOrNull { it.user == u.id && it.outAt == null }
        val acked = mutableListOf<String>()
        val rejected = mutableListOf<J>()
        var inserted = 0
        for (m in (b["points"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()) {
            @Suppress("UNCHECKED_CAST") val p = m as J
            val id = p.s("location_id") ?: continue
            acked += id
            if (atts.any { a -> a.points.any { it.id == id } }) continue
            val a = p.s("attendance_id")?.let { aid -> atts.firstOrNull { it.id == aid && it.user == u.id } } ?: open
            if (a == null) rejected += obj("location_id" to id, "reason" to "no_attendance")
            else { a.points += point(p, "track"); inserted++ }
        }
        val active = open?.takeIf { tracking(it) }
        return obj("acked" to acked, "inserted" to inserted, "duplicates" to acked.size - inserted - rejected.size,
            "rejected" to rejected, "stop_tracking" to (active == null),
            "stop_reason" to if (active != null) null else if (open?.stopped == true) "stopped_by_admin" else if (open == null) "not_working" else "tracking_disabled",
            "active_attendance_id" to active?.id,
            "config" to obj("interval_minutes" to config["interval_minutes"], "min_distance_m" to config["min_distance_m"]))
    }

    private fun locationHistory(u: User, q: Map<String, String>): J {
        val d = dateOf(q["date"], "route")
        return obj("sessions" to atts.filter { it.user == u.id && it.date == d }.map { a ->
            val pts = a.points.sortedBy { it.at }
            obj("attendance" to attJ(a), "point_count" to pts.size, "distance_m" to dist(pts),
                "mock_points" to pts.count { it.mock }, "points" to pts.map { p ->
                    obj("location_id" to p.id, "kind" to p.kind, "latitude" to p.lat, "longitude" to p.lng, "accuracy" to p.acc,
                        "battery_level" to p.battery, "is_mock" to p.mock, "captured_at" to "${p.at}")
                })
        })
    }

    /** Day rows, newest first: attendance, leave, or absent (working days without either, from the seed's start). */
    private fun dayRows(u: User, from: LocalDate, to: LocalDate): List<J> {
        if (from > to || from.plusDays(400) < to) bad("Invalid date range.")
        val rows = mutableListOf<J>()
        var d = minOf(to, today())
        while (d >= from) {
            val a = atts.lastOrNull { it.user == u.id && it.date == d }
            val l = leaves.firstOrNull { it.first == u.id && it.second == d }
            when {
                a != null -> rows += dayJ(a) + obj("kind" to "attendance")
                l != null -> rows += obj("date" to "$d", "kind" to "leave", "status" to "leave", "leave_type" to l.third)
                d < today() && d >= seeded.minusDays(35) && d.dayOfWeek != DayOfWeek.SUNDAY ->
                    rows += obj("date" to "$d", "kind" to "absent", "status" to "absent")
            }
            d = d.minusDays(1)
        }
        return rows
    }

    private fun summary(rows: List<J>) = obj("present" to rows.count { it["status"] == "present" },
        "half_day" to rows.count { it["status"] == "half_day" }, "late" to rows.count { it["is_late"] == true },
        "leave" to rows.count { it["kind"] == "leave" }, "total_hours" to r2(rows.sumOf { it["working_hours"] as? Double ?: 0.0 }))

    private fun history(u: User, q: Map<String, String>): J {
        val rows = dayRows(u, dateOf(q["from"], "from"), dateOf(q["to"], "to"))
        return obj("from" to q["from"], "to" to q["to"], "days" to rows, "summary" to summary(rows))
    }

    private fun month(u: User, m: String?): J {
        val ym = m?.let { runCatching { YearMonth.parse(it.take(7)) }.getOrNull() } ?: bad("Invalid month.")
        val rows = dayRows(u, ym.atDay(1), ym.atEndOfMonth())
        return obj("month" to m, "from" to "${ym.atDay(1)}", "to" to "${ym.atEndOfMonth()}", "days" to rows, "summary" to summary(rows))
    }

    private fun salary(u: User): J {
        if (!u.salary) err(403, "SALARY_DISABLED", "Salary details are not enabled for your account.")
        val t = today()
        val ym = YearMonth.from(t)
        val rows = dayRows(u, ym.atDay(1), t)
        val workDays = { n: Int -> (1..n).count { ym.atDay(it).dayOfWeek != DayOfWeek.SUNDAY }.toDouble() }
        val present = rows.count { it["status"] == "present" || it["kind"] == "leave" } + rows.count { it["status"] == "half_day" } * 0.5
        val gross = r2(30000 * present / workDays(ym.lengthOfMonth()))
        return obj("slips" to slips, "estimate" to obj("gross_salary" to gross, "total_deductions" to r2(gross * 0.06),
            "net_payable" to r2(gross * 0.94), "present_days" to present, "working_days" to workDays(t.dayOfMonth)))
    }

    private fun home(u: User): J {
        val ls = leads.filter { lvis(u, it) }
        val ts = tasks.filter { tvis(u, it) }
        return obj("permissions" to perms(u),
            "leads" to if ("view" !in u.leads) null else obj("assigned" to ls.count { it.assigned == u.id },
                "overdue" to ls.count { bucket(it.fuAt) == "overdue" }, "today" to ls.count { bucket(it.fuAt) == "today" },
                "new" to ls.count { it.view == "new" }),
            "tasks" to if ("view" !in u.tasks) null else obj("open" to ts.count { isOpen(it) },
                "overdue" to ts.count { tbucket(it) == "overdue" }, "today" to ts.count { tbucket(it) == "today" }))
    }

    private fun report(u: User, q: Map<String, String>): J {
        if (!u.reports) err(403, "REPORTS_ACCESS_DENIED", "Reports are not enabled for your account.")
        val from = dateOf(q["from"], "from")
        val to = dateOf(q["to"], "to")
        val rows = dayRows(u, from, to)
        fun inR(i: Instant?) = i != null && i.day() in from..to
        val mine = leads.filter { it.assigned == u.id }
        val ld = if ("view" !in u.leads) null else obj("assigned" to mine.size, "new_in_period" to mine.count { inR(it.created) },
            "won" to mine.count { it.stage == "Won" && inR(it.updated) },
            "follow_ups_done" to leads.sumOf { l -> l.followups.count { it.type == "done" && it.by == u.id && inR(it.at) } },
            "overdue_follow_ups" to mine.count { bucket(it.fuAt) == "overdue" },
            "remarks_added" to leads.sumOf { l -> l.remarks.count { it.by == u.id && inR(it.at) } },
            "stage_changes" to leads.sumOf { l -> l.timeline.count { it.type == "stage" && it.by == u.id && inR(it.at) } },
            "by_stage" to stages.map { (s, _) -> obj("stage" to s, "count" to mine.count { it.stage == s }) }.filter { it["count"] != 0 })
        val mt = tasks.filter { u.id in it.assignees }
        val due = mt.filter { it.due != null && it.due in from..to }
        val done = mt.filter { it.status == "done" && inR(it.completed) }
        val onTime = done.count { it.due == null || it.completed!!.day() <= it.due }
        val tk = if ("view" !in u.tasks) null else obj("due_in_period" to due.size, "completed" to done.size,
            "completed_on_time" to onTime, "on_time_rate" to if (done.isEmpty()) null else (onTime * 100.0 / done.size).roundToInt(),
            "overdue_now" to mt.count { tbucket(it) == "overdue" }, "in_review" to mt.count { it.status == "in_review" },
            "open_now" to mt.count { isOpen(it) }, "by_service" to due.mapNotNull { svc(it.service) }.groupingBy { it }.eachCount()
                .map { (k, v) -> obj("service" to k, "count" to v) })
        return obj("from" to "$from", "to" to "$to", "attendance" to summary(rows) + obj("days" to rows.map {
            obj("date" to it["date"], "kind" to it["kind"], "status" to it["status"], "hours" to (it["working_hours"] ?: 0.0),
                "late" to (it["is_late"] == true))
        }), "leads" to ld, "tasks" to tk)
    }

    private fun <T> page(list: List<T>, q: Map<String, String>, item: (T) -> J): J {
        val limit = q["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return obj("items" to list.drop((page - 1) * limit).take(limit).map(item), "total" to list.size, "page" to page,
            "pages" to maxOf(1, (list.size + limit - 1) / limit))
    }

    private fun <T> searched(list: List<T>, q: Map<String, String>, fields: (T) -> List<String?>): List<T> {
        val s = q["search"]?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return list
        return list.filter { x -> fields(x).any { it?.lowercase()?.contains(s) == true } }
    }

    private fun assignee(u: User, a: String?, all: String, perms: Set<String>, denied: String): User = when {
        a == null || a == "me" || a == u.id -> u
        all !in perms -> err(403, denied, "You can only assign this to yourself.")
        else -> user(a) ?: bad("Unknown staff member.")
    }

    // ── Leads ──

    private fun needLeads(u: User, action: String = "view") {
        if ("view" !in u.leads) err(403, "LEADS_ACCESS_DENIED", "Leads are not enabled for your account.")
        if (action !in u.leads) err(403, "LEADS_ACTION_DENIED", "You don't have permission to do this on leads.")
    }
    private fun lvis(u: User, l: Lead) = "all_leads" in u.leads || l.assigned == u.id
    private fun leadOf(u: User, id: String) = leads.firstOrNull { it.id == id && lvis(u, it) }
        ?: err(404, "LEAD_NOT_FOUND", "This lead was not found or is no longer assigned to you.")
    private fun stageOf(s: String) = stages.firstOrNull { it.first.equals(s, true) }?.first ?: bad("Unknown stage: $s")
    private fun timeline(l: Lead, u: User, type: String, text: String) {
        l.timeline += Note(nid("tl"), type, text, u.id, now, app = true)
        l.updated = now
    }

    private fun leadItem(l: Lead) = obj("lead_id" to l.id, "name" to l.name, "serial" to l.serial, "assigned_to" to l.assigned,
        "assigned_to_name" to user(l.assigned)?.name, "stage" to l.stage, "enquiry" to l.enquiry, "source" to l.source,
        "city" to l.city, "next_follow_up" to l.fuAt?.toString(), "follow_up_type" to l.fuType,
        "follow_up_bucket" to bucket(l.fuAt), "updated_at" to "${l.updated}", "created_at" to "${l.created}",
        "view_status" to l.view, "opened_by_name" to user(l.openedBy)?.name, "opened_at" to l.openedAt?.toString())

    private fun leadsPage(u: User, q: Map<String, String>): J {
        needLeads(u)
        val biz = "all_leads" in u.leads
        val vis = leads.filter { lvis(u, it) }
        var scope = searched(vis, q) { listOf(it.name, it.phone, it.email, it.city, it.company, it.enquiry, "${it.serial}") }
        q["stage"]?.let { st -> scope = scope.filter { it.stage.equals(st, true) } }
        q["assigned"]?.let { a -> scope = scope.filter { it.assigned == (if (a == "me") u.id else a) } }
        val counts = obj("all" to scope.size) + listOf("overdue", "today", "upcoming", "none").associateWith { k -> scope.count { bucket(it.fuAt) == k } } +
            listOf("new", "opened").associateWith { v -> scope.count { it.view == v } }
        val fu = q["follow_up"]?.takeIf { it != "all" }
        val view = q["view"]?.takeIf { it != "all" }
        val list = scope.filter { (fu == null || bucket(it.fuAt) == fu) && (view == null || it.view == view) }
            .sortedWith(if (fu != null && fu != "none") compareBy<Lead> { it.fuAt } else compareByDescending<Lead> { it.updated })
        return page(list, q) { leadItem(it) } + obj("counts" to counts, "permissions" to flags(LEAD_KEYS, u.leads),
            "scope" to if (biz) "business" else "assigned",
            "assignees" to staff(biz, { "view" in it.leads }) { w -> vis.count { it.assigned == w.id } })
    }

    private fun leadDetail(u: User, id: String): J {
        needLeads(u)
        val l = leadOf(u, id)
        if (l.view == "new" && l.assigned == u.id) {
            l.view = "opened"; l.openedBy = u.id; l.openedAt = now
            l.timeline += Note(nid("tl"), "opened", "Opened by ${u.name}", u.id, now, app = true)
        }
        return obj("lead" to leadItem(l) + obj("phone" to l.phone, "email" to l.email, "company" to l.company,
                "follow_up" to l.fuAt?.let { obj("at" to "$it", "type" to (l.fuType ?: "call"), "notes" to l.fuNotes) },
                "extra" to listOf(obj("key" to "lead_no", "label" to "Lead no.", "value" to "L-%04d".format(l.serial)))),
            "remarks" to l.remarks.reversed().map { noteJ(it) }, "timeline" to l.timeline.reversed().map { noteJ(it) },
            "followups" to l.followups.reversed().map { noteJ(it) },
            "stages" to stageList(), "follow_up_types" to FU_TYPES, "permissions" to flags(LEAD_KEYS, u.leads))
    }

    private fun createLead(u: User, b: J): J {
        needLeads(u, "create")
        val name = b.s("name")
        val phone = b.s("phone")
        if (name == null || phone == null) bad("Name and phone are required.")
        val digits = phone.filter(Char::isDigit).takeLast(10)
        if (digits.length < 10) bad("Enter a valid phone number.")
        val dup = leads.firstOrNull { it.phone.filter(Char::isDigit).takeLast(10) == digits }
        if (dup != null && b["allow_duplicate"] != true) err(409, "DUPLICATE_LEAD", "A lead with this phone number already exists.",
            "existing" to obj("lead_id" to dup.id, "name" to dup.name, "assigned_to_name" to user(dup.assigned)?.name,
                "can_open" to lvis(u, dup)))
        val to = assignee(u, b.s("assigned_to"), "all_leads", u.leads, "LEADS_ACTION_DENIED")
        val l = Lead(nid("lead"), leads.maxOf { it.serial } + 1, name, phone, b.s("city"), b.s("enquiry") ?: "",
            b.s("source"), b.s("stage")?.let { stageOf(it) } ?: "New", to.id, now)
        l.email = b.s("email")
        l.company = b.s("company")
        if (to == u) { l.openedBy = u.id; l.openedAt = now } else l.view = "new"
        timeline(l, u, "created", "Lead created by ${u.name}" + if (to != u) ", assigned to ${to.name}" else "")
        b.s("remark")?.let { l.remarks += Note(nid("rm"), "remark", it, u.id, now, app = true) }
        b.s("follow_up_date")?.let { schedule(u, l, it, b.s("follow_up_type"), null) }
        leads += l
        return obj("ok" to true, "lead_id" to l.id, "assigned_to_name" to if (to != u) to.name else null, "visible" to lvis(u, l))
    }

    private fun updateLead(u: User, id: String, b: J): J {
        needLeads(u, "edit")
        val l = leadOf(u, id)
        b.s("phone")?.let { if (it.count(Char::isDigit) < 10) bad("Enter a valid phone number.") }
        val stage = b.s("stage")?.let { stageOf(it) }
        val changed = listOfNotNull(
            b.s("name")?.takeIf { it != l.name }?.let { l.name = it; "name" },
            b.s("phone")?.takeIf { it != l.phone }?.let { l.phone = it; "phone" },
            b.s("email")?.takeIf { it != l.email }?.let { l.email = it; "email" },
            b.s("city")?.takeIf { it != l.city }?.let { l.city = it; "city" },
            b.s("company")?.takeIf { it != l.company }?.let { l.company = it; "company" })
        if (changed.isNotEmpty()) timeline(l, u, "edit", "Updated ${changed.joinToString()}")
        if (stage != null && stage != l.stage) {
            timeline(l, u, "stage", "Stage changed from ${l.stage} to $stage" + (b.s("stage_change_note")?.let { ": $it" } ?: ""))
            l.stage = stage
        }
        return OK
    }

    private fun remark(u: User, id: String, b: J): J {
        needLeads(u, "remarks")
        val l = leadOf(u, id)
        val text = b.s("text") ?: bad("Remark can't be empty.")
        l.remarks += Note(nid("rm"), "remark", text, u.id, now, app = true)
        timeline(l, u, "remark", "Remark added: $text")
        return OK
    }

    private fun schedule(u: User, l: Lead, date: String, type: String?, notes: String?) {
        val at = instantOf(date) ?: bad("Pick a valid follow-up date and time.")
        l.fuAt = at; l.fuType = type ?: "call"; l.fuNotes = notes
        l.followups += Note(nid("fu"), type ?: "call", notes ?: "Follow-up scheduled", u.id, now, at, app = true)
        timeline(l, u, "followup", "Follow-up (${type ?: "call"}) set for ${at.atZone(IST).format(SHOW)}")
    }

    private fun followUp(u: User, id: String, b: J): J {
        needLeads(u, "followup")
        val l = leadOf(u, id)
        if (b.s("action") in setOf("complete", "completed", "done")) {
            val due = l.fuAt ?: err(409, "NO_FOLLOW_UP", "This lead has no pending follow-up.")
            l.followups += Note(nid("fu"), "done", b.s("notes") ?: "Follow-up done", u.id, now, due, app = true)
            l.fuAt = null; l.fuType = null; l.fuNotes = null
            timeline(l, u, "followup", "Follow-up marked done")
            b.s("date")?.let { schedule(u, l, it, b.s("type"), null) }
        } else schedule(u, l, b.s("date") ?: bad("Pick a date and time for the follow-up."), b.s("type"), b.s("notes"))
        return OK
    }

    // ── Tasks ──

    private fun needTasks(u: User, action: String = "view") {
        if ("view" !in u.tasks) err(403, "TASKS_ACCESS_DENIED", "Tasks are not enabled for your account.")
        if (action !in u.tasks) err(403, "TASKS_ACTION_DENIED", "You don't have permission to do this on tasks.")
    }
    private fun tvis(u: User, t: Task) = "all_tasks" in u.tasks || u.id in t.assignees
    private fun taskOf(u: User, id: String) = tasks.firstOrNull { it.id == id && tvis(u, it) }
        ?: err(404, "TASK_NOT_FOUND", "This task was not found or is no longer assigned to you.")
    private fun log(t: Task, u: User, type: String, text: String) {
        t.activity += Note(nid("ac"), type, text, u.id, now, app = true)
        t.updated = now
    }

    private fun taskItem(t: Task) = obj("task_id" to t.id, "title" to t.title, "serial" to t.serial,
        "assignees" to t.assignees.mapNotNull { user(it)?.name }, "created_at" to "${t.created}", "status" to t.status,
        "status_label" to LABELS[t.status], "priority" to t.priority, "is_urgent" to (t.priority == "urgent"),
        "due_date" to t.due?.toString(), "bucket" to tbucket(t), "client" to client(t.client), "service" to svc(t.service),
        "updated_at" to "${t.updated}")

    private fun tasksPage(u: User, q: Map<String, String>): J {
        needTasks(u)
        val biz = "all_tasks" in u.tasks
        var scope = searched(tasks.filter { tvis(u, it) }, q) { listOf(it.title, it.description, client(it.client), svc(it.service), "${it.serial}") }
        q["assigned"]?.let { a -> scope = scope.filter { (if (a == "me") u.id else a) in it.assignees } }
        val counts = obj("all" to scope.size, "open" to scope.count { isOpen(it) }) +
            listOf("overdue", "today", "review", "completed").associateWith { k -> scope.count { tbucket(it) == k } }
        val f = q["filter"] ?: "open"
        val list = scope.filter { if (f == "open") isOpen(it) else f == "all" || tbucket(it) == f }
            .sortedWith(compareBy<Task> { it.due ?: LocalDate.MAX }.thenByDescending { it.updated })
        return page(list, q) { taskItem(it) } + obj("counts" to counts, "permissions" to flags(TASK_KEYS, u.tasks),
            "scope" to if (biz) "business" else "assigned",
            "assignees" to staff(biz, { "view" in it.tasks }) { w -> tasks.count { w.id in it.assignees } })
    }

    private fun taskDetail(u: User, id: String): J {
        needTasks(u)
        val t = taskOf(u, id)
        return obj("task" to taskItem(t) + obj("description" to t.description, "assigned_by" to user(t.by)?.name,
                "submitted_for_review_at" to t.submitted?.toString(), "approved_by" to user(t.approvedBy)?.name,
                "approved_at" to t.approvedAt?.toString(), "rejection_reason" to t.rejection),
            "comments" to t.comments.map { noteJ(it) + obj("mine" to (it.by == u.id)) },
            "activity" to t.activity.reversed().map { noteJ(it) }, "permissions" to flags(TASK_KEYS, u.tasks),
            "can_complete" to ("update" in u.tasks && isOpen(t)))
    }

    private fun createTask(u: User, b: J): J {
        needTasks(u, "create")
        val title = b.s("title") ?: bad("Task title is required.")
        val to = assignee(u, b.s("assigned_to"), "all_tasks", u.tasks, "TASKS_ACTION_DENIED")
        val cl = b.s("client_id")?.also { c -> if (client(c) == null) bad("Unknown client.") }
        val sv = b.s("service")?.let { s -> services.firstOrNull { it.first == s || it.second.equals(s, true) }?.first ?: bad("Unknown service.") }
        val t = Task(nid("task"), tasks.maxOf { it.serial } + 1, title, b.s("description"), cl, sv,
            b.s("due_date")?.let { dateOf(it, "due") }, b.s("priority")?.takeIf { it in PRIORITIES } ?: "medium",
            "to_do", listOf(to.id), u.id, to != u, now)
        log(t, u, "created", "Task created by ${u.name}" + if (to != u) " for ${to.name}" else "")
        tasks += t
        return obj("ok" to true, "task_id" to t.id, "assigned_to_name" to if (to != u) to.name else null, "visible" to tvis(u, t))
    }

    /** A task that needs review goes to in_review when its assignee completes it; an approver's completion stands. */
    private fun taskStatus(u: User, id: String, b: J): J {
        needTasks(u, "update")
        val t = taskOf(u, id)
        val want = b.s("status")?.let { if (it == "completed" || it == "complete") "done" else it }
        if (want == null || want !in LABELS || want == "in_review") bad("Unknown status.")
        val approver = "approve" in u.tasks
        if (t.status == "in_review" && !approver) err(409, "TASK_IN_REVIEW", "This task is waiting for your manager's review.")
        val review = want == "done" && t.review && !approver
        val new = if (review) "in_review" else want
        if (new != t.status) {
            t.status = new
            t.completed = if (new == "done") now else null
            if (review) t.submitted = now
            log(t, u, "status", if (review) "Sent for review" else "Status changed to ${LABELS[new]}")
        }
        return obj("ok" to true, "status" to new, "sent_for_review" to review)
    }

    private fun approve(u: User, id: String, b: J): J {
        needTasks(u, "approve")
        val t = taskOf(u, id)
        if (t.status != "in_review") err(409, "TASK_NOT_IN_REVIEW", "This task is not waiting for review.")
        val comment = b.s("comment")
        when (b.s("action")) {
            "approve" -> { t.status = "done"; t.completed = now; t.approvedBy = u.id; t.approvedAt = now; t.rejection = null
                log(t, u, "approved", "Approved by ${u.name}") }
            "reject", "send_back", "return" -> { t.status = "in_progress"; t.rejection = comment ?: "Sent back for changes"
                log(t, u, "sent_back", "Sent back by ${u.name}" + (comment?.let { ": $it" } ?: "")) }
            else -> bad("Unknown review action.")
        }
        comment?.let { t.comments += Note(nid("cm"), "comment", it, u.id, now, app = true) }
        return OK
    }

    private fun comment(u: User, id: String, b: J): J {
        needTasks(u, "comment")
        val t = taskOf(u, id)
        val text = b.s("text") ?: bad("Comment can't be empty.")
        t.comments += Note(nid("cm"), "comment", text, u.id, now, app = true)
        log(t, u, "comment", "${u.name} commented")
        return OK
    }
}
