// Stand-in server endpoints for buying and managing an online course (see StubServer.kt): carts and
// payment orders priced from the courses and coupons of the "course" part of the store, the
// payment gateways, the course owner's publish/feature/delete/permission changes (made on those same
// course records, so the next overview shows them), and batch tabs, kept in the "online" part.
// Payment signing is a plain stand-in: it signs the payload it is sent with HMAC-SHA256 under the
// stand-in key of the store.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import stubs.server.StubServer.HttpError
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun StubServer.onlineRoutes() {
    fun area() = store.getAsJsonObject("online")
    fun courses() = store.getAsJsonObject("course").getAsJsonArray("courses")
    fun string(value: JsonElement?) = value?.takeIf { it.isJsonPrimitive }?.asString
    fun course(id: Int?): JsonObject =
        courses().map { it.asJsonObject }.firstOrNull { int(it["id"]) == id } ?: throw HttpError(404, "Course $id not found")
    fun plan(courseId: Int, id: Int?): JsonObject =
        area().getAsJsonArray("installmentPlans").map { it.asJsonObject }
            .firstOrNull { int(it["id"]) == id && int(it["courseId"]) == courseId }
            ?: throw HttpError(400, "Course $courseId has no installment plan $id")

    /** Price, discount and total of a cart body: its courses (or the chosen installments), less its claimed coupon or its coupon code. */
    fun price(body: JsonObject): JsonObject {
        val ids = body.getAsJsonArray("courseList")?.map { it.asInt }.orEmpty()
        if (ids.isEmpty()) throw HttpError(400, "The cart is empty")
        var price = ids.sumOf { course(it)["price"].asLong }
        val installmentId = int(body["installmentId"])
        val numbers = body.getAsJsonArray("installmentNumbers")
        if (installmentId != null && numbers != null) {
            val amounts = plan(ids[0], installmentId).getAsJsonArray("amounts")
            price = numbers.sumOf {
                amounts.elementAtOrNull(it.asInt - 1)?.asLong ?: throw HttpError(400, "No installment ${it.asInt}")
            }
        }
        var discount = 0L
        val code = string(body["couponCode"])
        val redemptionId = string(body["redemptionId"])
        if (int(body["isCouponApplied"]) == 1 && redemptionId != null) {
            // With the installments chosen, the course costs those installments.
            val costs = if (installmentId != null && numbers != null) mapOf(ids[0] to price.toInt())
                else ids.associateWith { course(it)["price"].asInt }
            discount = (claimSaving(costs, redemptionId) ?: throw HttpError(400, "Redemption $redemptionId is not your claim for this course"))
                .second.toLong()
        } else if (int(body["isCouponApplied"]) == 1 && code != null) {
            val coupon = store.getAsJsonObject("course").getAsJsonArray("coupons").map { it.asJsonObject }
                .firstOrNull { it["code"].asString.equals(code, ignoreCase = true) }
                ?.takeIf { c ->
                    c["isApplicableToAllCourses"].asBoolean ||
                        ids.all { id -> c.getAsJsonArray("courseIds").any { it.asString == id.toString() } }
                }
                ?: throw HttpError(400, "Coupon $code does not apply to this course")
            discount = discount(coupon, price.toInt()).toLong()
        }
        return JsonObject().apply {
            addProperty("price", price)
            addProperty("discount", discount)
            addProperty("totalAmount", price - discount)
        }
    }

    fun record(body: JsonObject, priced: JsonObject) = body.deepCopy().apply { priced.entrySet().forEach { add(it.key, it.value) } }

    route("POST", "/online/cart") { req ->
        data(price(body(req)))
    }
    route("POST", "/online/orders") { req ->
        val body = body(req)
        val orders = area().getAsJsonArray("orders")
        val orderId = "${orders.size() + 1}"
        val order = record(body, price(body)).apply {
            addProperty("orderId", orderId)
            addProperty("gatewayOrderId", "gw_$orderId")
            add("gatewayTimeout", area()["gatewayTimeout"])
            addProperty("status", "CREATED")
        }
        orders.add(order)
        data(order).apply { add("status", order["status"]) }
    }
    // The purchase screen asks with an order's id and, in the state's place, the payment type "orderId" (as its
    // signing body names it): the order's state decides. The overview screen asks with a course and a state.
    // A gateway that names states is offered only in those; no state chosen limits nothing.
    route("GET", "/online/gateways") { req ->
        val id = req.query["courseId"]?.toIntOrNull()
        val state = if (req.query["state"] == "orderId") {
            val order = area().getAsJsonArray("orders").map { it.asJsonObject }
                .firstOrNull { string(it["orderId"]) == id?.toString() } ?: throw HttpError(404, "Order $id not found")
            string(order["state"])
        } else req.query["state"].also { course(id) }
        data(JsonArray().apply {
            area().getAsJsonArray("gateways").filter { g ->
                state.isNullOrEmpty() || g.asJsonObject.getAsJsonArray("states")?.any { it.asString == state } != false
            }.forEach { add(it) }
        })
    }
    route("POST", "/online/payment/sign") { req ->
        val body = body(req)
        val orderId = string(body["orderId"])
        if (area().getAsJsonArray("orders").none { string(it.asJsonObject["orderId"]) == orderId }) {
            JsonObject()
        } else {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(area()["signingKey"].asString.toByteArray(), "HmacSHA256"))
            val signature = mac.doFinal(body.toString().toByteArray()).joinToString("") { "%02x".format(it) }
            data(JsonObject().apply { addProperty("signature", signature) })
        }
    }
    route("POST", "/online/courses/status") { req ->
        val body = body(req)
        val course = course(int(body["courseId"]))
        val publish = int(body["status"]) == 1
        val hasPlans = area().getAsJsonArray("installmentPlans").any { int(it.asJsonObject["courseId"]) == int(course["id"]) }
        if (publish && hasPlans && course["activeInstallmentId"] == null) {
            message("Choose the installment plan first").apply {
                add("publishUnpublishModel", JsonObject().apply { addProperty("isOpenModal", true) })
            }
        } else {
            course.addProperty("isPublished", publish)
            message(if (publish) "Course published" else "Course unpublished")
        }
    }
    route("POST", "/online/courses/publish") { req ->
        val body = body(req)
        val course = course(int(body["courseId"]))
        val planId = int(plan(int(course["id"])!!, int(body["activeInstallmentId"]))["id"])
        course.addProperty("activeInstallmentId", planId)
        course.addProperty("isPublished", true)
        message("Course published")
    }
    route("POST", "/online/courses/featured") { req ->
        val body = body(req)
        val featured = int(body["status"]) == 1
        course(int(body["courseId"])).addProperty("isFeatured", featured)
        message(if (featured) "Course marked as featured" else "Course no longer featured")
    }
    route("DELETE", "/online/courses/{id}") { req ->
        courses().remove(course(req.params["id"]?.toIntOrNull()))
        message("Course deleted")
    }
    route("POST", "/online/courses/{id}/permissions") { req ->
        course(req.params["id"]?.toIntOrNull()).add("resellPermissions", body(req))
        message("Permissions updated")
    }
    route("GET", "/online/courses/{id}/batch-tab") { req ->
        val id = int(course(req.params["id"]?.toIntOrNull())["id"])
        data(area().getAsJsonArray("batches").firstOrNull { int(it.asJsonObject["courseId"]) == id }
            ?: throw HttpError(404, "This course has no batch"))
    }
    route("GET", "/online/batches/{code}/tabs") { req ->
        val batch = area().getAsJsonArray("batches").map { it.asJsonObject }
            .firstOrNull { string(it["batchCode"]) == req.params["code"] }
            ?: throw HttpError(404, "Batch ${req.params["code"]} not found")
        data(batch.getAsJsonArray("tabs"))
    }
}
