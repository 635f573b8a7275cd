// Stand-in for the backend's group chat, coupon lookup, bundle and cart confirmation endpoints (see
// StubServer.kt): users, conversations and bundles are kept in the "chatbundle" part of the store; coupons
// are the "course" part's, and the cart orders confirmed are the "online" part's. GraphQL-shaped bodies
// are answered from their variables. Billing is a plain stand-in: an order is confirmed only with a
// payment transaction that markPaid() marked paid, and that transaction confirms that one order, at its total.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.server.StubServer.HttpError

private fun StubServer.area(): JsonObject = store.getAsJsonObject("chatbundle")

private fun StubServer.list(name: String): List<JsonObject> = area().getAsJsonArray(name).map { it.asJsonObject }

private fun StubServer.userName(userId: Int): String =
    list("users").firstOrNull { it["userId"].asInt == userId }?.get("name")?.asString
        ?: throw HttpError(404, "No user with id $userId")

private fun StubServer.conversation(id: String?): JsonObject =
    list("conversations").firstOrNull { it["conversationId"].asString == id }
        ?: throw HttpError(404, "Conversation not found")

private fun JsonObject.participants(): JsonArray = getAsJsonArray("participants")

private fun JsonObject.participant(userId: Int): JsonObject =
    participants().map { it.asJsonObject }.firstOrNull { it["userId"].asInt == userId }
        ?: throw HttpError(404, "User $userId is not in this group")

/** A change request carries the conversation id and exactly one of name, action and reply status. */
private fun StubServer.changeOf(body: JsonObject?, expected: String): Pair<JsonObject, JsonObject> {
    body ?: throw HttpError(400, "Missing body")
    val changes = listOf("conversationName", "action", "canReply").filter { body.has(it) }
    if (changes != listOf(expected)) throw HttpError(400, "Send exactly one change: $expected")
    return conversation(body["_conversationId"]?.asString) to body
}

fun StubServer.chatBundleRoutes() {
    route("POST", "/conversations") { req ->
        val body = req.body ?: throw HttpError(400, "Missing body")
        val name = body["conversationName"]?.asString.orEmpty().trim()
        if (name.isEmpty()) throw HttpError(400, "Enter a group name")
        val ids = body.getAsJsonArray("participantList")?.map { it.asInt }?.distinct().orEmpty()
        if (ids.isEmpty()) throw HttpError(400, "Choose at least one participant")
        ids.forEach { userName(it) }
        val conversations = area().getAsJsonArray("conversations")
        val id = "c${conversations.size() + 1}"
        conversations.add(JsonObject().apply {
            addProperty("conversationId", id)
            addProperty("conversationName", name)
            add("conversationType", body["conversationType"])
            add("conversationSource", body["conversationSource"])
            add("participants", JsonArray().apply {
                ids.forEach { add(JsonObject().apply { addProperty("userId", it); addProperty("canReply", 1) }) }
            })
        })
        mapOf("conversationDetail" to mapOf("conversationId" to id, "conversationName" to name))
    }
    route("GET", "/conversations/{id}/participants") { req ->
        val query = req.query["query"].orEmpty().trim().lowercase()
        val limit = req.query["limit"]?.toIntOrNull() ?: 20
        val offset = req.query["offset"]?.toIntOrNull() ?: 0
        val found = conversation(req.params["id"]).participants().map { it.asJsonObject }
            .map { mapOf("userId" to it["userId"].asInt, "name" to userName(it["userId"].asInt), "canReply" to it["canReply"].asInt) }
            .filter { (it["name"] as String).lowercase().contains(query) }
        mapOf("participantsResponse" to mapOf("participantList" to found.drop(offset).take(limit), "totalCount" to found.size))
    }
    route("POST", "/conversations/update") { req ->
        val (conversation, body) = changeOf(req.body, "conversationName")
        val name = body["conversationName"].asString.trim()
        if (name.isEmpty()) throw HttpError(400, "Enter a group name")
        conversation.addProperty("conversationName", name)
        mapOf("conversationId" to conversation["conversationId"].asString, "conversationName" to name)
    }
    route("POST", "/conversations/participants/remove") { req ->
        val (conversation, body) = changeOf(req.body, "action")
        if (body["action"].asInt != ACTION_REMOVE) throw HttpError(400, "Unknown action")
        val ids = body.getAsJsonArray("participantIdList")?.map { it.asInt }.orEmpty()
        if (ids.isEmpty()) throw HttpError(400, "Choose a participant")
        ids.forEach { conversation.participants().remove(conversation.participant(it)) }
        mapOf("removed" to ids)
    }
    route("POST", "/conversations/participants/update") { req ->
        val (conversation, body) = changeOf(req.body, "canReply")
        val participant = conversation.participant(body["participantId"]?.asInt ?: throw HttpError(400, "Choose a participant"))
        participant.addProperty("canReply", body["canReply"].asInt)
        participant
    }
    route("POST", "/coupons/query") { req ->
        val variables = req.body?.getAsJsonObject("variables") ?: JsonObject()
        missingVariable(variables, "code")?.let { return@route it }
        val code = variables["code"].asString
        val coupon = store.getAsJsonObject("course").getAsJsonArray("coupons").map { it.asJsonObject }
            .firstOrNull { it["code"].asString == code }
        mapOf("data" to mapOf("coupon" to (coupon?.let { mapOf("id" to it["id"].asString) } ?: emptyList<Any>())))
    }
    route("GET", "/bundles/{id}") { req ->
        val courses = store.getAsJsonObject("course").getAsJsonArray("courses").map { it.asJsonObject }
        val found = list("bundles").firstOrNull { it["id"].asString == req.params["id"] }
        val (sold, missing) = (found?.getAsJsonArray("courseIds")?.toList() ?: emptyList()).partition { id -> courses.any { it["id"].asInt == id.asInt } }
        val bundle = found?.let { b ->
            mapOf("id" to b["id"].asString, "name" to b["name"].asString, "courses" to sold.map { id ->
                courses.first { it["id"].asInt == id.asInt }.let { mapOf("id" to id.asInt, "name" to it["name"].asString) }
            })
        }
        // Like GraphQL, a course that is gone leaves the rest of the answer and adds an error.
        val answer = mapOf("data" to (bundle ?: emptyMap<String, Any>()))
        if (missing.isEmpty()) answer else graphQlError("Course ${missing[0]} of this bundle is no longer sold") + answer
    }
    route("POST", "/cart/subscribe") { req ->
        val body = req.body ?: throw HttpError(400, "Missing body")
        val orderId = body["orderId"]?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        if (orderId.isEmpty()) throw HttpError(400, "No order to confirm")
        val order = store.getAsJsonObject("online").getAsJsonArray("orders").map { it.asJsonObject }
            .firstOrNull { it["orderId"].asString == orderId } ?: throw HttpError(404, "Order $orderId not found")
        if (order["status"].asString == "PAID") throw HttpError(409, "This order is already confirmed")
        val transactionId = body["paymentTransactionId"]?.takeUnless { it.isJsonNull }?.asString
        if (!isPaid(transactionId)) throw HttpError(402, "Payment not received for transaction $transactionId")
        if (store.getAsJsonObject("online").getAsJsonArray("orders").any { it.asJsonObject["paymentTransactionId"]?.asString == transactionId }) {
            throw HttpError(409, "Transaction $transactionId already paid for another order")
        }
        val amount = body["totalAmount"]?.takeUnless { it.isJsonNull }?.asLong
        if (amount != order["totalAmount"].asLong) throw HttpError(400, "Amount $amount is not the order's total ${order["totalAmount"].asLong}")
        order.addProperty("status", "PAID")
        order.addProperty("paymentTransactionId", transactionId)
        order.add("state", body["state"])
        mapOf("subscribeCartDataModel" to mapOf("showMessage" to false))
    }
}

private const val ACTION_REMOVE = 0

/** GraphQL refuses a request whose required (String!) variables are not all given. */
private fun missingVariable(variables: JsonObject, vararg names: String) = names
    .firstOrNull { variables[it]?.takeUnless { v -> v.isJsonNull }?.asString.isNullOrBlank() }
    ?.let { graphQlError("Variable \"$$it\" of required type \"String!\" was not provided.") }
