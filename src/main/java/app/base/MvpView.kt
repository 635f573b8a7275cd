package app.base

/**
 * Base of every presenter contract: the screen that implements [V] attaches itself in onCreate and
 * detaches in onDestroy.
 */
interface MvpView<V> {
    fun onAttach(view: V)
    fun onDetach()
}
