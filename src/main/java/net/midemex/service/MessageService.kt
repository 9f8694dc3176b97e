/*
 * Fetches the message list for the logged-in user. It builds a parameter map from the stored login
 * and ConfigService's branch, wraps it with GenericModel.listaMensagem, and enqueues the request,
 * so GetMessagesCallback delivers the ReturnModel later.
 */
package net.midemex.service

import android.app.Activity
import net.midemex.data.DataManager
import net.midemex.model.GenericModel
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator

class MessageService(
    private val dataManager: DataManager,
    private val configService: ConfigService
) {

    private val TAG = "TAG_MESSAGE_SERVICE"

    fun getMessages(activity: Activity, callback: (ReturnModel) -> Unit) {
        // Read on every call, so the request uses the session that is current at that moment.
        val login = dataManager.getDataLogin()

        val parms = mapOf(
            "cdFilial" to configService.cdFilial,
            "uiApp" to "00000000-0000-0000-0000-000000000000",
            "cdPessoaAutorizado" to login.pessoaAutorizado,
            "cdPessoaEstabelecimento" to "",
            "cdTipoOrigem" to "6",
            "cdTipoPlataforma" to 2,
            "cdPessoaUsuario" to login.id,
            "cdPessoaCliente" to login.pessoaCliente,
            "dsUsuario" to login.email
        )

        val requestWebService = GenericModel().listaMensagem(parms)

        val call = RetrofitGenerator.getBaseInterfaceApi().requestWsMensagem(requestWebService)
        // Asynchronous: the method returns before the callback runs.
        call.enqueue(GetMessagesCallback(callback))

    }

}
