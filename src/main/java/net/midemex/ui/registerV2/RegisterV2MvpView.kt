/*
 * Declares the registration screen's callbacks and a presenter contract that sends its
 * registration data as a field map.
 */
package net.midemex.ui.registerV2

import java.util.UUID

interface RegisterV2MvpView {
    fun openConfirmActivity(userId: UUID, ddi: Int, phone: String, pass: String)
    fun errorRegister(msg: String)
    fun successResponse(msg: String)
    fun openMainActivity(showAuthorizations: Boolean)
}

interface RegisterV2MvpPresenter<V : RegisterV2MvpView> {
    fun sendRegister(data: Map<String, Any?>)
}
