/*
 * Contract for the class-timing presenter. It loads a batch's subjects and faculties and adds or
 * updates class timings for a batch. Through paired getters and setters it also holds the current
 * selections: the chosen subject, the faculty, and the start and end times.
 */
package app.tutor.timing

import app.base.MvpView
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.days.DayV2

interface ClassTimingPresenter <V: ClassTimingView>: MvpView<V> {
    fun loadSubjects(batchId: Int)
    fun loadFaculties(batchId: String?, subjectId: Int, batchOwnerName: String)
    fun updateClassTiming(classId: Int, batchId: Int)
    fun addClassTimings(dayList: ArrayList<DayV2>, batchId: Int)
    fun getStartTime(): String
    fun getEndTime(): String
    fun getSubjects(): ArrayList<NameId>
    fun getFaculties(): ArrayList<NameId>
    fun getFaculty(): NameId?
    fun getSubject(): NameId?
    fun setSubjects(subjectList: ArrayList<NameId>)
    fun setFaculties(facultyList: ArrayList<NameId>)
    fun setFaculty(faculty: NameId?)
    fun setSubject(subject: NameId?)
    fun setStartTime(startTime: String)
    fun setEndTime(endTime: String)
}
