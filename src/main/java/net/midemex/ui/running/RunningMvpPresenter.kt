/*
 * Presenter contract for loading the running rides into the given activity.
 */
package net.midemex.ui.running

interface RunningMvpPresenter<V : RunningMvpView> {
    fun getRunningRides(activity: RunningActivity)
}
