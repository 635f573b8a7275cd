/*
 * Empty presenter contract adding nothing beyond the MvpView type it extends.
 */
package app.ui.orgsetup

import app.base.MvpView

interface PresenterContract<V> : MvpView<V> {

}
