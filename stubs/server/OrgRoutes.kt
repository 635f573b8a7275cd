// Stand-in server endpoints for organization setup (see StubServer.kt): the org details, the user
// details and the org settings, worked on the "org" part of the store.
package stubs.server

import com.google.gson.JsonObject

fun StubServer.orgRoutes() {
    fun area() = store.getAsJsonObject("org")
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
