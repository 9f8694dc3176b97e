/*
 * Presenter contract for loading the scheduled rides into the given activity.
 */
package net.midemex.ui.scheduled

interface ScheduledMvpPresenter<V : ScheduledMvpView> {
    fun getScheduledRides(activity: ScheduledActivity)
}
