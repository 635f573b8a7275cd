package co.classplus.app.data.model.videostore.overview

/** The names of a batch's tabs, in the order they are shown. */
class BatchTabsOrderResponse(val data: ArrayList<String>? = null)
