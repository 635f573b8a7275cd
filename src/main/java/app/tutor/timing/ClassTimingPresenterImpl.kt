/*
 * Schedules classes for a batch. It fetches the batch's subjects and faculties, keeps the current
 * subject, faculty, start and end time in fields, and sends add or update requests built from
 * those fields. Each call runs on the io scheduler, reports on the ui scheduler and joins the
 * shared CompositeDisposable. On failure the call's arguments are packed into a Bundle under a tag
 * for handleError. retryApiCall later unpacks that Bundle to repeat the call, so the request
 * bodies use whatever selections are set at retry time.
 */
package app.tutor.timing

import android.os.Bundle
import app.common.utils.CommonUtils
import app.data.DataManager
import app.utils.CardTypes
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.base.NameIdModel
import co.classplus.app.data.model.days.DayV2
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ClassTimingPresenterImpl<V: ClassTimingView> @Inject constructor(dataManager: DataManager,
                                                                       schedulerProvider: SchedulerProvider,
                                                                       compositeDisposable: CompositeDisposable)
    :BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), ClassTimingPresenter<V>{

    /**
     * Times are kept as plain strings and sent unchanged by buildUpdateClassBody; they are empty
     * until set.
     */
    private var startTime = ""

    /**
     * The list is replaced whole by setSubjects or by a fetch, never merged; getSubjects hands out
     * this same list object.
     */
    private var subjects = ArrayList<NameId>()
    private var faculties = ArrayList<NameId>()
    /**
     * A null subject or faculty is written as a JSON null id in both the add and the update
     * bodies.
     */
    private var subject: NameId? = null
    private var endTime = ""
    private var faculty: NameId? = null

    override fun updateClassTiming(classId: Int, batchId: Int) {
        // Ids that CommonUtils.isInvalid rejects stop the call before showLoading, so there is no
        // loading indicator left to hide.
        if (CommonUtils.isInvalid(classId) || CommonUtils.isInvalid(batchId))
            return
        mvpView.showLoading()
        // The body is built now from the current fields, so selections changed after this call do
        // not alter the request in flight.
        compositeDisposable.add(dataManager.updateClass(dataManager.getAccessToken(), buildUpdateClassBody(classId, batchId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onUpdateClassSuccess(it) },
                        { onUpdateClassError(classId, batchId, it) }))
    }

    override fun setEndTime(time: String) {
        endTime = time
    }

    override fun setStartTime(time: String) {
        startTime = time
    }

    override fun setFaculties(facultyList: ArrayList<NameId>) {
        faculties = facultyList
    }

    override fun setSubjects(subjectList: ArrayList<NameId>) {
        subjects = subjectList
    }

    override fun setFaculty(faculty: NameId?) {
        this.faculty = faculty
    }

    override fun setSubject(subject: NameId?) {
        this.subject = subject
    }

    private fun onUpdateClassSuccess(baseResponseModel: BaseResponseModel?) {
        // A result that arrives after the view has detached is dropped without touching the view.
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        mvpView.onClassUpdated()
        mvpView.onRequestCompleted()
    }

    private fun onUpdateClassError(classId: Int, batchId: Int, throwable: Throwable) {
        if (!isViewAttached()) {
            return
        }
        // Both ids are stored with putInt so that the UPDATE_CLASS_API branch of retryApiCall can
        // read them back with getInt.
        val bundle = Bundle()
        bundle.putInt(PARAM_CLASS, classId)
        bundle.putInt(PARAM_BATCH, batchId)
        handleError(throwable as? RetrofitException, bundle, UPDATE_CLASS_API)
        mvpView.hideLoading()
    }

    override fun getEndTime(): String {
        return endTime
    }

    override fun getStartTime(): String {
        return startTime
    }

    override fun getSubject(): NameId? {
        return subject
    }

    override fun getFaculty(): NameId? {
        return faculty
    }

    override fun getFaculties(): ArrayList<NameId> {
        return faculties
    }

    override fun getSubjects(): ArrayList<NameId> {
        return subjects
    }

    override fun loadSubjects(batchId: Int) {
        if (CommonUtils.isInvalid(batchId))
            return
        mvpView.showLoading()
        compositeDisposable.add(dataManager.getBatchSubjects(dataManager.getAccessToken(), 0, batchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onSubjectsFetched(it) },
                        { onSubjectsError(batchId, it) }))
    }

    override fun loadFaculties(batchId: String?, subjectId: Int, batchOwnerName: String) {
        // Unlike the other loaders, this one has no isInvalid check and shows no loading
        // indicator; only a null batch id stops the call.
        if (batchId == null) {
            return
        }
        compositeDisposable.add(dataManager.getBatchFaculties(dataManager.getAccessToken(), batchId, 0)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onFacultiesFetched(it) },
                        { onFacultiesError(batchId, it) }))
    }

    /**
     * Each key reads the Bundle written by the matching error handler, so value types must match.
     * The batch id is an Int for subjects, add and update, but a String for faculties. A missing
     * Bundle falls back to CardTypes.Status.INVALID.
     */
    override fun retryApiCall(bundle: Bundle?, tag: String?) {
        // A tag that matches none of the four branches does nothing.
        when(tag) {
            Get_Subjects_API -> {
                // For a non-null Bundle, getInt returns 0 when the key is missing, so the INVALID
                // fallback applies only when the Bundle itself is null.
                val batchId = bundle?.getInt(PARAM_BATCH) ?: CardTypes.Status.INVALID.value
                loadSubjects(batchId)
            }
            GET_BATCH_FACULTIES_API -> {
                val batchId = bundle?.getString(PARAM_BATCH)
                // Fixed values are passed here because the faculty request is built from the batch
                // id alone.
                loadFaculties(batchId, subjectId = -1, batchOwnerName = "")
            }
            ADD_CLASS_API -> {
                // A missing or mistyped timings entry becomes an empty list, and the add request
                // is still sent with no timings if the batch id passes.
                val dayList = bundle?.getSerializable(PARAM_TIMINGS) as? ArrayList<DayV2> ?: ArrayList()
                val batchId = bundle?.getInt(PARAM_BATCH) ?: CardTypes.Status.INVALID.value
                addClassTimings(dayList, batchId)
            }
            UPDATE_CLASS_API -> {
                val classId = bundle?.getInt(PARAM_CLASS) ?: CardTypes.Status.INVALID.value
                val batchId = bundle?.getInt(PARAM_BATCH) ?: CardTypes.Status.INVALID.value
                updateClassTiming(classId, batchId)
            }
        }
    }

    private fun onSubjectsFetched(response: NameIdModel) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        subjects = response.data.list
        // autoselect subject if there is only one
        if (subjects.size == 1 && subject == null) {
            setSubject(subjects[0])
        }
        mvpView.onSubjectsLoaded()
    }

    private fun onSubjectsError(batchId: Int, throwable: Throwable) {
        if (!isViewAttached()) {
            return
        }
        val bundle = Bundle()
        bundle.putInt(PARAM_BATCH, batchId)
        handleError(throwable as? RetrofitException, bundle, Get_Subjects_API)
        // The retry data goes to handleError first; then the subject list is cleared and the view
        // is told to reset.
        subjects = ArrayList()
        mvpView.resetData()
        mvpView.hideLoading()
    }

    private fun onFacultiesFetched(response: NameIdModel) {
        if (!isViewAttached()) {
            return
        }
        // A fresh list is built and filled, so any list obtained earlier from getFaculties keeps
        // its old contents.
        faculties = ArrayList()
        faculties.addAll(response.data.list)
        // autoselect faculty if there is only one
        if (getFaculty() == null && faculties.size == 1) {
            setFaculty(faculties[0])
        }
        mvpView.onFacultiesLoaded()
    }

    private fun onFacultiesError(batchId: String?, throwable: Throwable) {
        if (!isViewAttached()) {
            return
        }
        val bundle = Bundle()
        bundle.putString(PARAM_BATCH, batchId)
        handleError(throwable as? RetrofitException, bundle, GET_BATCH_FACULTIES_API)
        // Unlike the subjects error path, loading is not hidden here, matching loadFaculties,
        // which never shows it.
        faculties = ArrayList()
        mvpView.resetData()
    }

    override fun addClassTimings(dayList: ArrayList<DayV2>, batchId: Int) {
        if (CommonUtils.isInvalid(batchId))
            return
        mvpView.showLoading()
        compositeDisposable.add(dataManager.addClass(dataManager.getAccessToken(), buildAddClassBody(batchId, dayList))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onAddClassSuccess(it) },
                        { onAddClassError(dayList, batchId, it) }))
    }

    private fun onAddClassSuccess(baseResponse: BaseResponseModel?) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        mvpView.onClassAdded()
        mvpView.onRequestCompleted()
    }

    private fun onAddClassError(timings: ArrayList<DayV2>, batchId: Int, throwable: Throwable) {
        if (!isViewAttached()) {
            return
        }
        val bundle = Bundle()
        // The timings are stored as a Serializable, which retryApiCall casts back to
        // ArrayList<DayV2>.
        bundle.putSerializable(PARAM_TIMINGS, timings)
        bundle.putInt(PARAM_BATCH, batchId)
        handleError(throwable as? RetrofitException, bundle, ADD_CLASS_API)
        mvpView.hideLoading()
    }

    /**
     * Builds the body from the batch, the selected subject and faculty ids, and one entry per day.
     * For example, day 1 with one slot from a to b gives timings [{day:1, classTimings:[{start:a,
     * end:b}]}].
     */
    fun buildAddClassBody(batchId: Int, timings: ArrayList<DayV2>): JsonObject {
        val requestBody = JsonObject()
        requestBody.addProperty("batchId",  batchId)
        requestBody.addProperty("subjectId", subject?.id)
        requestBody.addProperty("facultyId", faculty?.id)

        val timeArray = JsonArray()
        // Days keep the order of the given list; a day with an empty timingList still yields an
        // entry with an empty classTimings array.
        for (day in timings) {
            val dayObject = JsonObject()
            val timingArray = JsonArray()
            for (timing in day.timingList) {
                val timingObject = JsonObject()
                timingObject.addProperty("start", timing.dayStartTime)
                timingObject.addProperty("end", timing.dayEndTime)
                timingArray.add(timingObject)
            }
            dayObject.addProperty("day", day.dayNumber)
            dayObject.add("classTimings", timingArray)
            timeArray.add(dayObject)
        }
        requestBody.add("timings", timeArray)
        return requestBody
    }

    /**
     * The update body is flat: one start and one end time taken from the fields, not per-day
     * timings.
     */
    fun buildUpdateClassBody(classId: Int, batchId: Int): JsonObject {
        val requestBody = JsonObject()
        requestBody.addProperty("classId", classId)
        requestBody.addProperty("batchId",  batchId)
        requestBody.addProperty("subjectId", subject?.id)
        requestBody.addProperty("facultyId", faculty?.id)
        requestBody.addProperty("startTime", startTime)
        requestBody.addProperty("endTime", endTime)
        return requestBody
    }

    /**
     * Bundle keys and retry tags. Each tag must match between the error handler that writes it and
     * its branch in retryApiCall.
     */
    companion object {
        private const val PARAM_TIMINGS = "PARAM_TIMINGS"
        private const val PARAM_BATCH = "PARAM_BATCH"
        private const val PARAM_CLASS = "PARAM_CLASS"
        private const val ADD_CLASS_API = "ADD_CLASS_API"
        private const val UPDATE_CLASS_API = "UPDATE_CLASS_API"
        private const val GET_BATCH_FACULTIES_API = "GET_BATCH_FACULTIES_API"
        private const val Get_Subjects_API = "Get_Subjects_API"
    }
}
