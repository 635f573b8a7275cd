// Stand-in server endpoints for grading (see StubServer.kt): reading and saving the organization's
// grades, kept in the "grading" part of the store; with no grades there, grading is not enabled.
package stubs.server

import com.google.gson.JsonObject

fun StubServer.gradingRoutes() {
    fun area() = store.getAsJsonObject("grading")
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
}
