/*
 * Declares the validation screen's navigation and message callbacks, plus an empty presenter
 * contract.
 */
package net.midemex.ui.userSmsValidation

interface UserSmsValidationMvpView {
    fun openMainActivity(msg: String)
    fun openLoginActivity()
    fun errorResponse(msg: String)
    fun successResponse(msg: String)
}

interface UserSmsValidationMvpPresenter<V : UserSmsValidationMvpView>
