/*
 * View contract for the splash screen: the three screens it can open next.
 */
package net.midemex.ui.splash

interface SplashMvpView {
    fun openMainActivity()
    fun openAskPermission(type: String)
    fun openLoginActivity()
}
