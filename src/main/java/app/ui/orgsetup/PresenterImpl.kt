/*
 * Presenter with no members of its own; everything comes from BasePresenter, built from the
 * injected data manager, schedulers and disposable set.
 */
package app.ui.orgsetup

import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.utils.rx.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class PresenterImpl<V> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), PresenterContract<V> {
}
