package net.midemex.ui.scheduled

import net.midemex.util.Utils

interface ScheduledMvpPresenter<V : ScheduledMvpView> {
    fun getScheduledRides(activity: ScheduledActivity)
}

/** Shows the loading state before the scheduled rides are requested. */
fun loadScheduledRides(presenter: ScheduledPresenter<*>) = Utils.loading(presenter.mActivity)
