// Stand-in for the backend's coupon lookup endpoint (see StubServer.kt): finds a coupon by its code among
// the coupons of the "course" part of the store. The GraphQL-shaped body is answered from its variables.
package stubs.server

import com.google.gson.JsonObject

fun StubServer.couponRoutes() {
    route("POST", "/coupons/query") { req ->
        val variables = req.body?.getAsJsonObject("variables") ?: JsonObject()
        missingVariable(variables, "code")?.let { return@route it }
        val code = variables["code"].asString
        val coupon = store.getAsJsonObject("course").getAsJsonArray("coupons").map { it.asJsonObject }
            .firstOrNull { it["code"].asString == code }
        mapOf("data" to mapOf("coupon" to (coupon?.let { mapOf("id" to it["id"].asString) } ?: emptyList<Any>())))
    }
}

/** GraphQL refuses a request whose required (String!) variables are not all given. */
private fun missingVariable(variables: JsonObject, vararg names: String) = names
    .firstOrNull { variables[it]?.takeUnless { v -> v.isJsonNull }?.asString.isNullOrBlank() }
    ?.let { graphQlError("Variable \"$$it\" of required type \"String!\" was not provided.") }
