/*
 * Carries chosen sub-categories, each an id with a nullable parent id, beside two flags and a
 * screen name.
 */
package co.classplus.app.data.model.wellenia.courseIn

/** The sub-categories chosen for a category. */
class SubCategoryModel(
    val addCategory: Boolean? = null,
    val addSubCategory: Boolean? = null,
    val editScreenName: String? = null,
    val subCategoryList: List<SubCategory>? = null
)

class SubCategory(val id: Int, val parentId: Int?)
