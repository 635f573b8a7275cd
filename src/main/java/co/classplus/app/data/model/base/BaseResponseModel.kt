package co.classplus.app.data.model.base

/** The server's answer to a call that returns no data, only a message. */
class BaseResponseModel(val message: String?)
