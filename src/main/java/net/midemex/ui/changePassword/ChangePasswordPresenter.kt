/*
 * Declares the change-password screen's contracts and a presenter that sends a new password for a
 * user id to the passenger REST service. The answer is handled by a ChangePasswordCallback that
 * receives the caller's callback.
 */
package net.midemex.ui.changePassword

import java.util.UUID
import net.midemex.data.DataManager
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import net.midemex.service.ConfigService
import net.midemex.ui.base.BasePresenter
import net.midemex.wsAppPassageiro.request.NovaSenhaRequest

interface ChangePasswordMvpView

interface ChangePasswordMvpPresenter<V : ChangePasswordMvpView> {
    fun changePassword(userId: UUID, password: String, callback: (ReturnModel) -> Unit)
}

class ChangePasswordPresenter<V : ChangePasswordMvpView>(dataManager: DataManager, private val configService: ConfigService) :
    BasePresenter<V>(dataManager), ChangePasswordMvpPresenter<V> {

    override fun changePassword(userId: UUID, password: String, callback: (ReturnModel) -> Unit) {
        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService)
            .reqEsqueceuSenhaNovaSenha(userId.toString(), NovaSenhaRequest(password))
            .enqueue(ChangePasswordCallback(callback))
    }
}
