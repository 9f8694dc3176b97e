/*
 * Declares the callbacks the phone-login screen offers its presenter, covering registration,
 * confirmation, forgot-password and main-screen navigation, errors and login success.
 * OnLoginSuccess adapts a ReturnModel callback into LoginWithPhonePresenter.finishLogin.
 */
package net.midemex.ui.loginWithPhone

import java.util.UUID

interface LoginWithPhoneMvpView {
    fun askRegister(ddi: Int, phone: String, password: String)
    fun openRegisterActivity(ddi: Int, phone: String, password: String)
    fun openForgotActivity()
    fun openMainActivity(showAuthorizations: Boolean)
    fun openConfirmationActivity(userId: UUID, ddi: Int, phone: String, pass: String)
    fun openSmsConfirmationActivity(data: Map<String, Any>)
    fun errorResponse(msg: String)
    fun onLoginSuccess(id: UUID, idTemp: Int, jabberId: String)
}

interface LoginWithPhoneMvpPresenter<V : LoginWithPhoneMvpView>

/** Ends the login once the user's data is saved. */
class OnLoginSuccess(private val presenter: LoginWithPhonePresenter<*>) : (net.midemex.model.ReturnModel) -> Unit {
    /**
     * Holds a strong reference to the presenter, so the presenter stays reachable as long as this
     * callback is.
     */
    override fun invoke(returned: net.midemex.model.ReturnModel) = presenter.finishLogin(returned)
}
