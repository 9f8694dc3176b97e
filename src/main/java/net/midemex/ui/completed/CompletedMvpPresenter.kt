/*
 * Presenter contract that loads the completed rides for a CompletedActivity.
 */
package net.midemex.ui.completed

interface CompletedMvpPresenter<V : CompletedMvpView> {
    fun getCompletedRides(activity: CompletedActivity)
}
