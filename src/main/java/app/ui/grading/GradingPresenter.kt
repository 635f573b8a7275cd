/*
 * Declares the grades presenter: loading the grading settings and submitting changed grades.
 */
package app.ui.grading

import app.base.MvpView
import app.base.MvpView2

import com.google.gson.JsonObject

interface GradingPresenter<V : MvpView2> : MvpView<V> {

    fun fetchGrades()

    fun updateGrades(updateGradesObj: JsonObject)
}
