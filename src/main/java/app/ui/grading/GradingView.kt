/*
 * Callbacks a grades presenter invokes once settings load or an update succeeds.
 */
package app.ui.grading

import co.classplus.app.data.model.gradingSetting.GradingSetting

import app.base.MvpView2

interface GradingView : MvpView2 {

    fun onGradesFetched(gradingSetting: GradingSetting)

    fun onGradesUpdated()
}
