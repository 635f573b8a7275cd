/*
 * Runs the two grading network calls, fetching the grade settings and posting an updated grades
 * JSON, and reports the results to the attached GradingView. Each call shows loading, subscribes
 * on the io scheduler, delivers on the ui scheduler and adds its subscription to the shared
 * CompositeDisposable. Results that arrive after the view detaches are dropped. Failures go to
 * handleError with a tag, and for updates with the JSON as text in the bundle, and retryApiCall
 * maps the same tags back onto the two calls.
 */
package app.ui.grading

import android.os.Bundle

import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.utils.DateUtils
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class GradingPresenterImpl<V : GradingView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), GradingPresenter<V> {

    override fun fetchGrades() {
        view().showLoading()

        getCompositeDisposable().add(
            getDataManager().getGrades(
                getDataManager().getAccessToken()
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ baseData ->
                    if (!isViewAttached())
                        return@subscribe

                    view().hideLoading()

                    // When the response carries no grades, loading is hidden but the view gets no
                    // callback.
                    baseData.getGrades()?.let { grades ->
                        view().onGradesFetched(grades)
                    }
                }, { ex ->
                    if (!isViewAttached())
                        return@subscribe

                    view().hideLoading()
                    val e = ex as? RetrofitException
                    // A non-Retrofit throwable makes e null, and null differs from 406, so it
                    // still reaches handleError; only a Retrofit code of 406 skips it.
                    if (e?.getCode() != RETROFIT_ERROR) {
                        handleError(e, Bundle(), API_GET_GRADES)
                    }
                })
        )
    }

    override fun updateGrades(updateGradesObj: JsonObject) {
        view().showLoading()

        getCompositeDisposable().add(
            getDataManager().updateGrades(
                getDataManager().getAccessToken(),
                updateGradesObj
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ baseData ->
                    if (!isViewAttached())
                        return@subscribe

                    view().hideLoading()
                    view().onGradesUpdated()
                }, { ex ->
                    if (!isViewAttached())
                        return@subscribe

                    view().hideLoading()
                    val e = ex as? RetrofitException
                    if (e?.getCode() != RETROFIT_ERROR) {
                        val bundle = Bundle()
                        // The request body is stored as a string so retryApiCall can parse it back
                        // and resend the same update.
                        bundle.putString(PARAM_JSON_OBJ, updateGradesObj.toString())
                        handleError(e, bundle, API_UPDATE_GRADES)
                    }
                })
        )
    }

    override fun retryApiCall(bundle: Bundle?, tag: String?) {
        // Tags other than the two constants are ignored, and the fetch retry needs no bundle.
        when(tag) {
            API_UPDATE_GRADES -> {
                val obj: JsonElement = JsonParser.parseString(bundle?.getString(PARAM_JSON_OBJ, ""))
                if (DateUtils.isTextNotEmpty(bundle?.getString(PARAM_JSON_OBJ, "")))
                    updateGrades(obj as JsonObject)
            }
            API_GET_GRADES -> fetchGrades()
        }
    }

    companion object {
        const val API_GET_GRADES = "API_GET_GRADES"
        const val API_UPDATE_GRADES = "API_UPDATE_GRADES"
        const val PARAM_JSON_OBJ = "PARAM_JSON_OBJ"
        const val RETROFIT_ERROR = 406
    }
}
