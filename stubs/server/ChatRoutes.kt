// Stand-in for the backend's group chat endpoints (see StubServer.kt): creating a group, its participants
// (listed with a query, limit and offset, removed, allowed or barred from replying) and renaming it, on
// the users and conversations kept in the "chat" part of the store.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.server.StubServer.HttpError

private fun StubServer.area(): JsonObject = store.getAsJsonObject("chat")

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

fun StubServer.chatRoutes() {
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
}

private const val ACTION_REMOVE = 0
