package net.midemex.ui.completed

import net.midemex.util.Utils

interface CompletedMvpPresenter<V : CompletedMvpView> {
    fun getCompletedRides(activity: CompletedActivity)
}

/** Shows the loading state before the completed rides are requested. */
fun completedRidesUpdate(presenter: CompletedPresenter<*>) = Utils.loading(presenter.mActivity)
