/*
 * Sends a forgot-password request envelope to the base web service and turns the answer into one
 * of three view calls. onResponse digs the result out of the nested response envelope and picks
 * the view call by its status. A missing result is routed into onFailure, so both paths end in
 * errorResponse with the same log tag. Every view call goes through the nullable mvpView and is
 * skipped when mvpView is null.
 */
package net.midemex.ui.forgot

import android.util.Log
import net.midemex.data.DataManager
import net.midemex.network.RetrofitGenerator
import net.midemex.request.generic.RequestGenericEnvelope
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.ui.base.BasePresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface ForgotMvpView {
    fun openLoginActivity(msg: String)
    fun openConfirmationActivity()
    fun errorResponse(msg: String)
}

interface ForgotMvpPresenter<V : ForgotMvpView> {
    fun sendRequest(envelope: RequestGenericEnvelope)
}

/** Status "1": the new password went by email; "2": the account must be confirmed first. */
class ForgotPresenter<V : ForgotMvpView>(dataManager: DataManager) : BasePresenter<V>(dataManager), ForgotMvpPresenter<V> {

    override fun sendRequest(envelope: RequestGenericEnvelope) {
        RetrofitGenerator.getBaseInterfaceApi().requestWS(envelope).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                // Any null step, from a missing HTTP body to a missing forgotResult, is handled as
                // a failure, so the view still gets errorResponse and the error is logged.
                val result = response.body()?.body?.forgotResponse?.forgotResult ?: return onFailure(call, Exception(""))
                // Any status other than "1" or "2" shows the backend's own msg as an error.
                when (result.status) {
                    "1" -> mvpView?.openLoginActivity(result.msg)
                    "2" -> mvpView?.openConfirmationActivity()
                    else -> mvpView?.errorResponse(result.msg)
                }
            }

            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e("sendForgot", t.message.toString())
                mvpView?.errorResponse(t.message.toString())
            }
        })
    }
}
