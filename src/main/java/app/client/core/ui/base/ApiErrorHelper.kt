package app.client.core.ui.base

import co.classplus.app.data.network.retrofit.RetrofitException

/** A failed API call as a [Resource] carries it; null when the failure was not an HTTP one. */
class ApiErrorHelper(val exception: RetrofitException?)
