// Stand-in for the backend's bundle and cart confirmation endpoints (see StubServer.kt): bundles are kept
// in the "bundle" part of the store, their courses are the "course" part's, and the cart orders confirmed
// are the "online" part's. Billing is a plain stand-in: an order is confirmed only with a payment
// transaction that markPaid() marked paid, and that transaction confirms that one order, at its total,
// with the installments it pays.
package stubs.server

import stubs.server.StubServer.HttpError

fun StubServer.bundleRoutes() {
    route("GET", "/bundles/{id}") { req ->
        val courses = store.getAsJsonObject("course").getAsJsonArray("courses").map { it.asJsonObject }
        val found = store.getAsJsonObject("bundle").getAsJsonArray("bundles").map { it.asJsonObject }
            .firstOrNull { it["id"].asString == req.params["id"] }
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
        order.add("paidInstallments", body["installmentNumbers"])
        mapOf("subscribeCartDataModel" to mapOf("showMessage" to false))
    }
}
