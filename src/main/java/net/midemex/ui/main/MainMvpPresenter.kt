/*
 * Declares the presenter calls MainActivity relies on: loading categories for a route, pricing the
 * route and requesting a ride's driver position.
 */
package net.midemex.ui.main

import net.midemex.data.DataManager
import net.midemex.request.generic.RequestGenericEnvelope

interface MainMvpPresenter<V : MainMvpView> {
    fun getCategories(model: RequestGenericEnvelope, activity: MainActivity, dataManager: DataManager)
    fun getRouteValue(activity: MainActivity, map: Map<String, Any?>)
    fun getDriverPosition(idRide: String)
}
