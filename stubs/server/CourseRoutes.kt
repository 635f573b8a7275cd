// Stand-in for the backend's course overview endpoints (see StubServer.kt): courses, coupons and their
// redemptions, the library, likes, live classes and content access logs, kept in the "course" part of
// the store. The GraphQL endpoint runs no GraphQL: each request is answered from its variables, in the
// shapes the presenter's mappers describe, with prices computed from the store. The live-video service
// (POST /course/live/video-session) is a plain stand-in that hands out a channel name and a random token.
package stubs.server

import com.google.gson.JsonObject
import stubs.server.StubServer.HttpError
import java.util.UUID

private fun StubServer.courseArea(): JsonObject = store.getAsJsonObject("course")

private fun StubServer.courseList(name: String): List<JsonObject> = courseArea().getAsJsonArray(name).map { it.asJsonObject }

private fun StubServer.course(id: Int): JsonObject =
    courseList("courses").firstOrNull { it["id"].asInt == id } ?: throw HttpError(404, "Course not found")

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

private fun JsonObject.appliesTo(courseId: Int) =
    get("isApplicableToAllCourses").asBoolean || getAsJsonArray("courseIds").any { it.asString == courseId.toString() }

private fun StubServer.redeemCount(coupon: JsonObject) =
    courseList("redeems").count { it.str("couponId") == coupon.str("id") && it.str("state") != "REVERSED" }

private fun StubServer.claimed(courseId: Int) =
    courseList("redeems").firstOrNull { it["courseId"].asInt == courseId && it.str("state") == "CLAIMED" }

/** A percentage coupon saves up to its maxAmount; a flat one at most the price. */
internal fun discount(coupon: JsonObject, price: Int): Int {
    val amount = coupon["amount"].asInt
    return if (coupon.str("discountType") == "PERCENT") minOf(price * amount / 100, coupon["maxAmount"]?.asInt ?: Int.MAX_VALUE)
    else minOf(amount, price)
}

private fun StubServer.couponOf(redeem: JsonObject) = courseList("coupons").first { it.str("id") == redeem.str("couponId") }

/**
 * The one coupon rule of a price summary and of an order: the claim ([redemptionId], or the first one on
 * the courses of [costs], which maps each course to what it costs) saves on the courses its coupon was
 * claimed on, and the others cost in full. The claim and its saving; null when there is no such claim.
 */
internal fun StubServer.claimSaving(costs: Map<Int, Int>, redemptionId: String? = null): Pair<JsonObject, Int>? {
    val claims = costs.keys.mapNotNull { claimed(it) }
    val redeem = claims.firstOrNull { redemptionId == null || it.str("id") == redemptionId } ?: return null
    val claimedOn = claims.filter { it.str("couponId") == redeem.str("couponId") }.sumOf { costs.getValue(it["courseId"].asInt) }
    return redeem to discount(couponOf(redeem), claimedOn)
}

private fun StubServer.couponJson(coupon: JsonObject, redeemId: String?) = JsonObject().apply {
    listOf("id", "code", "name").forEach { add(it, coupon[it]) }
    addProperty("totalRedeem", redeemCount(coupon))
    addProperty("redeemId", redeemId)
}

/** The courses' total price less their claimed coupon (see claimSaving), the label, and the coupons given (or the claimed one). */
private fun StubServer.couponsData(courseIds: List<Int>, page: List<JsonObject>?, totalCount: Int?): JsonObject {
    val courseId = courseIds.first()
    val price = courseIds.sumOf { course(it)["price"].asInt }
    val claim = claimSaving(courseIds.associateWith { course(it)["price"].asInt })
    val redeem = claim?.first
    val applied = redeem?.let { couponOf(it) }
    val saved = claim?.second ?: 0
    val available = courseList("coupons").count { it["isVisible"].asBoolean && it.appliesTo(courseId) }
    val items = (page ?: listOfNotNull(applied)).map { c ->
        JsonObject().apply { add("coupon", couponJson(c, redeem?.str("id")?.takeIf { c.str("id") == redeem?.str("couponId") })) }
    }
    return JsonObject().apply {
        if (page != null || applied != null) add("coupons", gson.toJsonTree(items))
        add("label", JsonObject().apply {
            addProperty("text", if (applied != null) "Coupon ${applied.str("code")} applied: you save $saved"
                else if (available > 0) "$available coupons available" else "No coupons available")
            addProperty("redeemId", redeem?.str("id"))
        })
        addProperty("price", price)
        addProperty("discount", saved)
        addProperty("payable", price - saved)
        totalCount?.let { addProperty("totalCount", it) }
    }
}

private fun StubServer.redeemCoupon(v: JsonObject): Any {
    val coupon = courseList("coupons").firstOrNull { it.str("code") == v.str("code") } ?: return mapOf("data" to null)
    val courseId = v.str("courseId")!!.toInt()
    course(courseId)
    if (!coupon.appliesTo(courseId)) return graphQlError("This coupon can't be used on this course")
    if (coupon.has("totalLimit") && redeemCount(coupon) >= coupon["totalLimit"].asInt) return graphQlError("This coupon has been used up")
    val previous = v.str("redeemId")?.let { id ->
        courseList("redeems").firstOrNull { it.str("id") == id && it.str("state") == "CLAIMED" } ?: return graphQlError("Redemption not found")
    }
    if (previous == null && claimed(courseId) != null) return graphQlError("A coupon is already applied to this course")
    previous?.addProperty("state", "REVERSED")
    val redeems = courseArea().getAsJsonArray("redeems")
    val id = "r${redeems.size() + 1}"
    redeems.add(JsonObject().apply {
        addProperty("id", id); addProperty("couponId", coupon.str("id")); addProperty("courseId", courseId); addProperty("state", "CLAIMED")
    })
    return mapOf("data" to mapOf("id" to id))
}

private fun StubServer.reverseCoupon(v: JsonObject): Any {
    val coupon = courseList("coupons").firstOrNull { it.str("code") == v.str("code") } ?: return mapOf("data" to null)
    val redeem = courseList("redeems").firstOrNull {
        it.str("id") == v.str("redemptionId") && it.str("couponId") == coupon.str("id") && it.str("state") == "CLAIMED"
    } ?: return graphQlError("Redemption not found")
    redeem.addProperty("state", "REVERSED")
    return mapOf("data" to mapOf("id" to redeem.str("id"), "state" to "REVERSED"))
}

/** The visible coupon that saves most on the courses' total price; data is null when none applies. */
private fun StubServer.optimumCoupon(v: JsonObject): Any {
    val ids = v.getAsJsonArray("courseIds").map { it.asString.toInt() }
    val price = ids.sumOf { course(it)["price"].asInt }
    val best = courseList("coupons").filter { c -> c["isVisible"].asBoolean && ids.all { c.appliesTo(it) } }
        .maxByOrNull { discount(it, price) } ?: return mapOf("data" to null)
    return mapOf("data" to mapOf("optimumCoupon" to mapOf(
        "coupon" to mapOf("code" to best.str("code"), "name" to best.str("name")),
        "maxDiscount" to discount(best, price), "hasCoupon" to true
    )))
}

private fun StubServer.couponPage(v: JsonObject, tutor: Boolean): Any {
    val courseId = v.str("courseId")!!.toInt()
    val all = courseList("coupons").filter { it.appliesTo(courseId) && (tutor || it["isVisible"].asBoolean) }
    val offset = v["offset"].asInt
    return mapOf("data" to couponsData(listOf(courseId), all.drop(offset).take(v["limit"].asInt), all.size))
}

private fun StubServer.liveClass(body: JsonObject?): JsonObject {
    val id = body?.get("liveSessionId")?.asInt
    val live = courseList("liveClasses").firstOrNull { it["id"].asInt == id } ?: throw HttpError(404, "Live class not found")
    if (live["endTime"].asLong < System.currentTimeMillis()) throw HttpError(406, "This live class has ended")
    return live
}

private fun liveSession(live: JsonObject, role: String) = mapOf("data" to mapOf(
    "sessionId" to live["id"].asInt, "channelName" to "course-${live["courseId"].asInt}-live-${live["id"].asInt}",
    "token" to UUID.randomUUID().toString(), "role" to role
))

fun StubServer.courseRoutes() {
    route("GET", "/course/courses/{id}/overview") { req ->
        val course = course(req.params["id"]!!.toInt())
        // The store (a visit counted as a store event) shows only published courses; other reads, such as the
        // owner's reload after a change, get the course as it stands.
        val storeVisit = req.query["toStoreEvent"] == "true"
        if (storeVisit && !course["isPublished"].asBoolean) throw HttpError(406, "This course is not open to you yet")
        if (storeVisit) course.addProperty("storeViews", (course["storeViews"]?.asInt ?: 0) + 1)
        mapOf("data" to course.deepCopy().apply { addProperty("relatedCoursesUrl", "course/courses/${course["id"].asInt}/related") })
    }
    route("GET", "/course/courses/{id}/related") { req ->
        val course = course(req.params["id"]!!.toInt())
        mapOf("courseList" to courseList("courses").filter {
            it["id"] != course["id"] && it["category"] == course["category"] && it["isPublished"].asBoolean
        }.map { mapOf("id" to it["id"].asInt, "name" to it.str("name"), "price" to it["price"].asInt) })
    }
    route("POST", "/course/library") { req ->
        val id = course(req.body?.get("courseId")?.asInt ?: 0)["id"]
        val library = courseArea().getAsJsonArray("library")
        if (req.body!!["status"].asInt == 1) {
            if (!library.contains(id)) library.add(id)
        } else library.remove(id)
        mapOf("message" to "Library updated")
    }
    route("POST", "/course/like") { req ->
        val course = course(req.body?.get("courseId")?.asInt ?: 0)
        val status = req.body!!["status"].asInt
        course.addProperty("isLiked", status)
        mapOf("message" to if (status == 1) "You liked this course" else "Like removed", "data" to mapOf("status" to status))
    }
    route("GET", "/course/courses/{id}/live") { req ->
        val courseId = course(req.params["id"]!!.toInt())["id"].asInt
        val now = System.currentTimeMillis()
        val expired = req.query["isExpired"]
        val list = courseList("liveClasses").filter {
            it["courseId"].asInt == courseId && (expired == null || (it["endTime"].asLong < now) == (expired == "1"))
        }.sortedBy { it["startTime"].asLong }
        val offset = req.query["offset"]?.toIntOrNull() ?: 0
        val page = list.drop(offset).take(req.query["limit"]?.toIntOrNull() ?: 20)
        mapOf("data" to mapOf("liveClasses" to page.map { mapOf("id" to it["id"].asInt, "title" to it.str("title")) }))
    }
    route("POST", "/course/live/video-session") { req -> liveSession(liveClass(req.body), "audience") }
    route("POST", "/course/live/session") { req -> liveSession(liveClass(req.body), "host") }
    route("POST", "/course/content/access-log") { req ->
        val log = req.body ?: throw HttpError(400, "Missing body")
        log.addProperty("at", System.currentTimeMillis())
        courseArea().getAsJsonArray("accessLogs").add(log)
        mapOf("message" to "Logged")
    }
    route("POST", "/course/graphql") { req ->
        val query = req.body?.get("query")?.takeIf { !it.isJsonNull }?.asString ?: throw HttpError(400, "Must provide a query")
        val v = req.body!!.getAsJsonObject("variables")
        when {
            v.has("redemptionId") -> reverseCoupon(v)
            v.has("code") -> redeemCoupon(v)
            v.has("primaryCourseId") -> mapOf("data" to couponsData(
                v.getAsJsonArray("courseIds")?.map { it.asString.toInt() } ?: listOf(v.str("courseId")!!.toInt()), null, null))
            v.has("courseIds") -> optimumCoupon(v)
            v.has("limit") -> couponPage(v, query.contains("tutor {"))
            else -> throw HttpError(400, "Unknown request")
        }
    }
}
