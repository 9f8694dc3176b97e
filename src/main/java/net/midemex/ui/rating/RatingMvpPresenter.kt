/*
 * Presenter contract for loading a ride's rating options into the rating activity.
 */
package net.midemex.ui.rating

import net.midemex.model.RideDetailModel

interface RatingMvpPresenter<V : RatingMvpView> {
    fun getRatingOptions(activity: RatingActivity, idRide: Int, details: RideDetailModel?)
}
