package app.ui.orgsetup

import app.client.core.ui.base.MvpView

/**
 * Empty contract; it adds nothing beyond MvpView.
 */
interface PresenterContract<V> : MvpView<V> {

}
