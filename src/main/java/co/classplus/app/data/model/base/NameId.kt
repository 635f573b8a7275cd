package co.classplus.app.data.model.base

/** A named item picked by id: a batch's subject or faculty. */
class NameId(val id: Int, val name: String?)
