// Stand-in for the backend's course content endpoints (see StubServer.kt): it keeps courses (with the
// states they are sold in), folders, content items, attachment files and posted course events in the
// "content" part of the store, and serves each attachment file as a one-page PDF made from its text.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.server.StubServer.HttpError

private fun StubServer.contentList(name: String): List<JsonObject> =
    store.getAsJsonObject("content").getAsJsonArray(name).map { it.asJsonObject }

private fun StubServer.contentCourse(id: Int): JsonObject =
    contentList("courses").firstOrNull { it["id"].asInt == id } ?: throw HttpError(404, "Course not found")

private fun JsonObject.soldIn(state: String?): Boolean {
    val states = getAsJsonArray("states").map { it.asString }
    return state == null || states.isEmpty() || state in states
}

/** The item as the app reads it: the course's name added, attachments as download URLs. */
private fun StubServer.contentView(item: JsonObject): JsonObject = item.deepCopy().apply {
    addProperty("courseName", contentCourse(item["courseId"].asInt)["name"].asString)
    add("attachments", JsonArray().apply {
        item.getAsJsonArray("attachments")?.map { it.asJsonObject }?.forEach {
            add(JsonObject().apply { addProperty("url", "${baseUrl}content/attachments/${it["id"]}/${it["name"].asString}") })
        }
    })
}

private fun pdfOf(text: String): ByteArray {
    val escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    val stream = "BT /F1 18 Tf 72 720 Td ($escaped) Tj ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${stream.length} >>\nstream\n$stream\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

fun StubServer.contentRoutes() {
    route("GET", "/content/list") { req ->
        val state = req.query["state"]
        val course = req.query["courseId"]?.let { contentCourse(it.toInt()) }
        if (course != null && !course.soldIn(state)) throw HttpError(406, "This course is not sold in $state")
        val folderId = req.query["folderId"]?.toInt()
        if (folderId != null && contentList("folders").none { it["id"].asInt == folderId }) throw HttpError(404, "Folder not found")
        val offset = req.query["offset"]?.toInt() ?: 0
        val limit = req.query["limit"]?.toInt() ?: 20
        val items = contentList("items").filter {
            (course == null || it["courseId"] == course["id"]) &&
                contentCourse(it["courseId"].asInt).soldIn(state) &&
                (folderId == null || it["folderId"]?.takeIf { f -> !f.isJsonNull }?.asInt == folderId) &&
                (req.query["isFree"] != "1" || it["isFree"]?.asInt == 1)
        }
        mapOf("batchContentModel" to mapOf("contentList" to items.drop(offset).take(limit).map { contentView(it) }))
    }
    route("GET", "/content/attachments/{id}/{name}") { req ->
        val file = contentList("files").firstOrNull { it["id"].asString == req.params["id"] } ?: throw HttpError(404, "File not found")
        pdfOf(file["text"].asString)
    }
    route("POST", "/content/courses/{courseId}/events") { req ->
        val course = contentCourse(req.params["courseId"]!!.toInt())
        val body = req.body ?: throw HttpError(400, "Missing body")
        if (contentList("items").none { it["id"] == body["contentId"] && it["courseId"] == course["id"] }) {
            throw HttpError(404, "Content not found in this course")
        }
        store.getAsJsonObject("content").getAsJsonArray("events").add(body.deepCopy().apply { add("courseId", course["id"]) })
        JsonObject()
    }
}
