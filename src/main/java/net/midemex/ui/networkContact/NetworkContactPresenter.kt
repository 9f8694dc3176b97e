/*
 * Declares the network contact presenter contract and implements it. The implementation asks the
 * web service for one member's contact data and writes it straight into the activity's bound
 * views. The request is queued with Retrofit, so getNetworkInfo returns at once and the views
 * change later in the callback. A failed call or an answer without a contact result ends in a
 * toast instead.
 */
package net.midemex.ui.networkContact

import android.util.Log
import android.widget.Toast
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.model.GenericModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.ui.base.BasePresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface NetworkContactMvpPresenter<V : NetworkContactMvpView> {
    fun getNetworkInfo(cdPessoa: Int, activity: NetworkContactActivity)
}

/**
 * The target activity is passed into each call rather than taken from an attached view.
 */
class NetworkContactPresenter<V : NetworkContactMvpView>(dataManager: DataManager) :
    BasePresenter<V>(dataManager), NetworkContactMvpPresenter<V> {

    /** Shows the contact data of the network member cdPessoa on the activity. */
    override fun getNetworkInfo(cdPessoa: Int, activity: NetworkContactActivity) {
        // The request body carries the single cdPessoa field.
        val data = GenericModel().getContatoRedeCredenciada(mapOf("cdPessoa" to cdPessoa))
        RetrofitGenerator.getBaseInterfaceApi().requestWS(data).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                // A null message becomes the text "null", so the log call still gets a string.
                Log.e("getNetworkInfo", t.message.toString())
                Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                // A break anywhere in the chain ends the callback with the not-found toast. That
                // covers a null body, which Retrofit gives for non-2xx responses, and a missing
                // response or result.
                val contact = response.body()?.body?.networkContactResponse?.networkContactResult
                    ?: return Toast.makeText(activity, R.string.network_contact_not_found, Toast.LENGTH_LONG).show()
                activity.binding.apply {
                    textName.text = contact.dsNome
                    textPhone.text = contact.nrTelefone
                    textEmail.text = contact.dsEmail
                    textAddress.text = contact.dsEndereco
                }
            }
        })
    }
}
