/*
 * Callbacks for class add/update completion, loaded lists and data resets.
 */
package app.tutor.timing

import app.base.MvpView2

interface ClassTimingView: MvpView2 {
    fun onClassAdded()
    fun onClassUpdated()
    fun onSubjectsLoaded()
    fun onFacultiesLoaded()
    fun resetData()
}
