/*
 * Presenter contract for loading authorizations for an authorization model.
 */
package net.midemex.ui.authorization

import android.app.Activity

interface AuthorizationMvpPresenter<V : AuthorizationMvpView> {
    fun getAuthorizations(activity: Activity, authModel: String)
}
