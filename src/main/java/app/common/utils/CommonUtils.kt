package app.common.utils

import app.utils.CardTypes.Status

/** Small checks that the presenters share. */
object CommonUtils {
    fun isValidId(id: Int?): Boolean = id != null && id > 0

    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    fun isTrue(flag: Boolean?): Boolean = flag == true

    /** Ids from the server are positive; 0 and CardTypes.Status.INVALID mean none. */
    fun isInvalid(id: Int): Boolean = id <= 0

    /** A server flag is set when it is YES. */
    fun checkFlag(flag: Int?): Boolean = flag == Status.YES.value
}
