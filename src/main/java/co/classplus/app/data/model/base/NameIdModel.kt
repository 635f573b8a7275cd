package co.classplus.app.data.model.base

/** A list of [NameId], as the server answers it: {"data": {"list": [...]}}. */
class NameIdModel(val data: NameIdList) {
    class NameIdList(val list: ArrayList<NameId>)
}
