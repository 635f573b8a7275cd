package app.ui.common

/** A yes/no flag as the server's queries take it: 1, 0, or left out when not set. */
fun Boolean?.nullableBoolean(): Int? = this?.let { if (it) 1 else 0 }
