package app.ui.orgsetup

import co.classplus.app.ui.base.BasePresenter

import app.client.core.data.DataManager
import app.client.core.utils.rx.SchedulerProvider

import javax.inject.Inject

/**
 * Binds BasePresenter to PresenterContract without adding any behaviour of its own.
 */
class PresenterImpl<V> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: i.e.a0.a
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), PresenterContract<V> {
}
