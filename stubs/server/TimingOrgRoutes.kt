// Stand-in server endpoints for class timings, grading and organization setup (see StubServer.kt):
// a batch's subjects and faculties, adding and updating classes, the grades, the org details, the
// user details and the org settings, all worked on the "timingorg" part of the store.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StubServer.timingOrgRoutes() {
    fun area() = store.getAsJsonObject("timingorg")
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

    fun grades() = area().getAsJsonObject("grades")
        ?: throw StubServer.HttpError(406, "Grading is not enabled for this organization")
    route("GET", "/grades") { _ ->
        JsonObject().apply { add("grades", grades()) }
    }
    route("POST", "/grades") { req ->
        grades()
        val list = body(req).getAsJsonArray("gradeList") ?: throw StubServer.HttpError(400, "No grades were sent")
        for (grade in list.map { it.asJsonObject }) {
            val min = int(grade["minPercent"])
            val max = int(grade["maxPercent"])
            if (grade["name"]?.asString.isNullOrEmpty() || min == null || max == null || min < 0 || min > max || max > 100)
                throw StubServer.HttpError(400, "Each grade needs a name and a range within 0-100")
        }
        area().add("grades", JsonObject().apply { add("gradeList", list) })
        message("Grades updated")
    }

    fun org() = area().getAsJsonObject("org") ?: throw StubServer.HttpError(404, "Organization not found")
    route("GET", "/org/details") { _ ->
        data(JsonObject().apply { for (key in listOf("name", "code")) add(key, org()[key]) })
    }
    route("GET", "/user/details") { _ ->
        data(area()["user"])
    }
    route("GET", "/org/settings") { req ->
        val org = org()
        if (!org["code"].asString.equals(req.query["orgCode"], ignoreCase = true))
            throw StubServer.HttpError(404, "No organization has the code ${req.query["orgCode"]}")
        val currency = org.getAsJsonObject("currencies")[req.query["countryCode"]?.uppercase() ?: ""] ?: org["defaultCurrency"]
        data(JsonObject().apply {
            addProperty("dateTimeStamp", System.currentTimeMillis())
            add("timeFormat", org["timeFormat"])
            add("orgName", org["name"])
            add("currency", currency)
        })
    }
}
