package net.midemex.ui.base

import net.midemex.data.DataManager

/** Holds the view a presenter talks to; onAttach sets it. */
open class BasePresenter<V>(val dataManager: DataManager) {
    var mvpView: V? = null

    open fun onAttach(mvpView: V) {
        this.mvpView = mvpView
    }
}
