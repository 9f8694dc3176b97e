package net.midemex.service

import android.app.Activity
import net.midemex.MvpApp
import net.midemex.model.GenericModel
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator

/** The user's app cards: listing, registering and authorizing them. */
class CreditCardService {

    /** The cards as CreditCardModel items in dataList; no card is a failure. */
    fun listCards(activity: Activity, callback: (ReturnModel) -> Unit) {
        val login = (activity.application as MvpApp).dataManager.getDataLogin()
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().listaCartaoCredito(mapOf("cdPessoaUsuario" to login.id)))
            .enqueue(ServiceCallback("Nenhum cartão cadastrado", callback, true) { it.cardsResponse.cardsResult })
    }

    /** Registers a card (or, with cdCartaoCredito, authorizes it with the charged value). */
    fun saveCard(activity: Activity, card: Map<String, Any?>, callback: (ReturnModel) -> Unit) {
        val login = (activity.application as MvpApp).dataManager.getDataLogin()
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().salvarCartaoCredito(card + ("cdPessoaUsuario" to login.id)))
            .enqueue(ServiceCallback("Erro ao salvar cartão", callback) { it.saveCardResponse.saveCardResult })
    }
}
