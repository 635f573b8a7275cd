package app.ui.grading

import app.client.core.ui.base.MvpView
import app.client.core.ui.base.MvpView2

import f.n.d.m_2

/**
 * Contract for fetching grades and sending grade updates.
 */
interface GradingPresenter<V : MvpView2> : MvpView<V> {

    fun fetchGrades()

    fun updateGrades(updateGradesObj: m_2)
}
