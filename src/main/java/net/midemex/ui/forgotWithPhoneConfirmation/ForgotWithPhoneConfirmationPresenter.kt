/*
 * Sends a reset code to a phone number and then checks the code the user types, both through the
 * passenger web service API that RetrofitGenerator builds from ConfigService. sendCode stores the
 * ddi and phone before it enqueues its request, and validateCode sends those stored values with
 * the code. sendCode must therefore run first for a given phone. Results reach the caller's lambda
 * through SendCodeCallback and ValidateCodeCallback.
 */
package net.midemex.ui.forgotWithPhoneConfirmation

import net.midemex.data.DataManager
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import net.midemex.service.ConfigService
import net.midemex.ui.base.BasePresenter
import net.midemex.wsAppPassageiro.request.EsqueceuSenhaRequest

interface ForgotWithPhoneConfirmationMvpView

interface ForgotWithPhoneConfirmationMvpPresenter<V : ForgotWithPhoneConfirmationMvpView> {
    fun sendCode(ddi: Int, phone: String, callback: (ReturnModel) -> Unit)
    fun validateCode(code: String, callback: (ReturnModel) -> Unit)
}

/** The code is checked for the phone it was last sent to. */
class ForgotWithPhoneConfirmationPresenter<V : ForgotWithPhoneConfirmationMvpView>(
    dataManager: DataManager,
    private val configService: ConfigService
) : BasePresenter<V>(dataManager), ForgotWithPhoneConfirmationMvpPresenter<V> {
    /**
     * Holds -1 and an empty phone until sendCode runs; validateCode sends whatever is stored here
     * at that moment.
     */
    private var ddi = -1
    private var phone = ""

    override fun sendCode(ddi: Int, phone: String, callback: (ReturnModel) -> Unit) {
        // Stored before the request is made, so a later sendCode call for another number redirects
        // the next validateCode to that number.
        this.ddi = ddi
        this.phone = phone
        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService)
            .reqEsqueceuSenhaEnviarCodigo(EsqueceuSenhaRequest(ddi, phone))
            .enqueue(SendCodeCallback(callback))
    }

    override fun validateCode(code: String, callback: (ReturnModel) -> Unit) {
        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService)
            .reqEsqueceuSenhaValidarCodigo(EsqueceuSenhaRequest(ddi, phone, code))
            .enqueue(ValidateCodeCallback(callback))
    }
}
