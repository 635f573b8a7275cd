package co.classplus.app.data.model.gradingSetting

/** The organization's grades, each over a range of percentages. */
class GradingSetting(val gradeList: ArrayList<Grade>?) {
    class Grade(val name: String?, val minPercent: Int, val maxPercent: Int)
}
