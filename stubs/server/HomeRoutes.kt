// Stand-in server endpoints of the home screen: its card layout, each card kind's content (stored by
// cache key), the schedule items of the user or of the selected student, the chosen sub-categories,
// and the device-integrity config. The integrity verdict check is a plain stand-in: it only checks
// that the verdict carries a nonce this server issued, and records it.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.UUID

fun StubServer.homeRoutes() {
    fun home() = store.getAsJsonObject("home")

    route("POST", "/home/layout") { _ ->
        data(JsonObject().apply {
            add("withAuth", JsonObject().apply { add("cards", home().getAsJsonArray("layout")) })
            addProperty("isFromRenderedData", false)
        })
    }

    route("POST", "/home/card/{kind}") { req ->
        val kind = req.params["kind"]
        val cacheKey = req.query["cacheKey"]
        val content = home().getAsJsonObject("content").getAsJsonObject(cacheKey)
            ?.takeIf { it["kind"]?.asString == kind }
            ?: throw StubServer.HttpError(404, "No $kind card content for $cacheKey")
        JsonObject().apply {
            add("data", content["data"])
            add("newPosition", content["newPosition"])
        }
    }

    route("POST", "/home/schedule-items") { req ->
        val studentId = req.body?.getAsJsonObject("variables")?.get("studentId")
        if (studentId != null && !(studentId.isJsonPrimitive && studentId.asJsonPrimitive.isString)) {
            throw StubServer.HttpError(400, "studentId must be a string")
        }
        val viewer = studentId?.asString ?: "self"
        data(home().getAsJsonObject("schedule").getAsJsonArray(viewer)
            ?: throw StubServer.HttpError(404, "No schedule for student $viewer"))
    }

    route("POST", "/home/sub-categories") { req ->
        val categoryId = req.query["categoryId"]
        val subCategories = home().getAsJsonObject("categories").getAsJsonArray(categoryId)?.map { it.asJsonObject }
            ?: throw StubServer.HttpError(404, "No category $categoryId")
        val chosen = req.body?.getAsJsonArray("subCategoryList")?.map { it.asJsonObject }.orEmpty()
        chosen.map { pick ->
            pick to (subCategories.firstOrNull { it["id"].asInt == pick["id"].asInt }
                ?: throw StubServer.HttpError(400, "No sub-category ${pick["id"]} in category $categoryId"))
        }.forEach { (pick, subCategory) -> subCategory.add("isSelected", pick["isSelected"]) }
        message("Sub-categories updated")
    }

    route("POST", "/home/safety-net") { req ->
        val config = home().getAsJsonObject("safetyNet").getAsJsonObject(req.query["cacheKey"])
            ?: throw StubServer.HttpError(404, "No integrity config for ${req.query["cacheKey"]}")
        val nonce = UUID.randomUUID().toString()
        home().getAsJsonObject("integrity").getAsJsonArray("nonces").add(nonce)
        data(config.deepCopy().apply { addProperty("nonce", nonce) })
    }

    route("POST", "/home/integrity/verify") { req ->
        val integrity = home().getAsJsonObject("integrity")
        if (!integrity.getAsJsonArray("nonces").remove(JsonPrimitive(req.body?.get("nonce")?.asString ?: ""))) {
            throw StubServer.HttpError(400, "Unknown nonce")
        }
        integrity.getAsJsonArray("verdicts").add(req.body)
        message("Verdict recorded")
    }
}
