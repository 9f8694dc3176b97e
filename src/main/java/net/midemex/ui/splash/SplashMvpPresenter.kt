/*
 * Presenter contract for the splash screen; its only method attaches the view.
 */
package net.midemex.ui.splash

interface SplashMvpPresenter<V : SplashMvpView> {
    fun onAttach(mvpView: V)
}
