package co.classplus.app.data.model.login_signup_otp

import com.google.gson.Gson
import com.google.gson.JsonObject

/** The logged-in user, read from the user details answer {"data": {"id": .., "name": ..}}. */
class UserLoginDetails(val id: Int?, val name: String?) {

    companion object {
        /** Null unless the answer holds a user with an id and a name. */
        @JvmStatic
        fun parseUserDetails(json: JsonObject): UserLoginDetails? {
            val data = json.get("data")
            if (data == null || !data.isJsonObject) return null
            val user = Gson().fromJson(data, UserLoginDetails::class.java)
            return if (user.id == null || user.name.isNullOrEmpty()) null else user
        }
    }
}
