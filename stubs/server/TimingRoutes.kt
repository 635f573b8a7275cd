// Stand-in server endpoints for class timings (see StubServer.kt): a batch's subjects and faculties,
// adding and updating classes, all worked on the "timing" part of the store.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StubServer.timingRoutes() {
    fun area() = store.getAsJsonObject("timing")
    fun batch(id: String?): JsonObject =
        area().getAsJsonObject("batches").getAsJsonObject(id ?: "") ?: throw StubServer.HttpError(404, "Batch $id not found")
    fun page(list: JsonArray, req: StubServer.Request) =
        data(JsonObject().apply { add("list", JsonArray().apply { list.drop(req.query["offset"]?.toIntOrNull() ?: 0).forEach(::add) }) })
    fun checkChoice(batch: JsonObject, key: String, id: JsonElement?, error: String) {
        if (batch.getAsJsonArray(key).none { int(it.asJsonObject["id"]) == int(id) }) throw StubServer.HttpError(400, error)
    }
    fun minutes(time: JsonElement?) = Regex("(\\d\\d):(\\d\\d)").matchEntire(time?.takeIf { it.isJsonPrimitive }?.asString ?: "")
        ?.let { it.groupValues[1].toInt() * 60 + it.groupValues[2].toInt() }
    fun checkTimes(start: JsonElement?, end: JsonElement?) {
        val from = minutes(start)
        val to = minutes(end)
        if (from == null || to == null || from >= to) throw StubServer.HttpError(400, "A class must end after it starts")
    }
    fun classes() = area().getAsJsonArray("classes")

    route("GET", "/batches/{batchId}/subjects") { req ->
        page(batch(req.params["batchId"]).getAsJsonArray("subjects"), req)
    }
    route("GET", "/batches/{batchId}/faculties") { req ->
        page(batch(req.params["batchId"]).getAsJsonArray("faculties"), req)
    }
    route("POST", "/classes") { req ->
        val body = body(req)
        val batch = batch(body["batchId"]?.asString)
        checkChoice(batch, "subjects", body["subjectId"], "Choose a subject")
        checkChoice(batch, "faculties", body["facultyId"], "Choose a faculty")
        val added = ArrayList<JsonObject>()
        for (day in body.getAsJsonArray("timings") ?: JsonArray()) {
            for (timing in day.asJsonObject.getAsJsonArray("classTimings")) {
                val slot = timing.asJsonObject
                checkTimes(slot["start"], slot["end"])
                added += JsonObject().apply {
                    for (key in listOf("batchId", "subjectId", "facultyId")) add(key, body[key])
                    add("day", day.asJsonObject["day"])
                    add("startTime", slot["start"])
                    add("endTime", slot["end"])
                }
            }
        }
        if (added.isEmpty()) throw StubServer.HttpError(400, "Choose at least one day and time")
        var next = (classes().maxOfOrNull { it.asJsonObject["classId"].asInt } ?: 0) + 1
        for (item in added) {
            item.addProperty("classId", next++)
            classes().add(item)
        }
        message("Classes added")
    }
    route("PUT", "/classes") { req ->
        val body = body(req)
        val found = classes().map { it.asJsonObject }.firstOrNull {
            int(it["classId"]) == int(body["classId"]) && int(it["batchId"]) == int(body["batchId"])
        } ?: throw StubServer.HttpError(404, "Class not found")
        val batch = batch(found["batchId"].asString)
        checkChoice(batch, "subjects", body["subjectId"], "Choose a subject")
        checkChoice(batch, "faculties", body["facultyId"], "Choose a faculty")
        checkTimes(body["startTime"], body["endTime"])
        for (key in listOf("subjectId", "facultyId", "startTime", "endTime")) found.add(key, body[key])
        message("Class updated")
    }
}
