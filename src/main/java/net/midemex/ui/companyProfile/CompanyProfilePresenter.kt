/*
 * Sends the edited authorization email to the remote service and passes the outcome back to the
 * attached view. The request carries only emailAutorizacao and is enqueued asynchronously. On
 * acceptance, the email is stored locally and the view opens email validation. A network failure,
 * a missing body or status 0 each report "operation_failed". The view is read as the nullable
 * mvpView, so a detached view receives nothing.
 */
package net.midemex.ui.companyProfile

import android.util.Log
import java.util.UUID
import net.midemex.data.DataManager
import net.midemex.network.RetrofitGenerator
import net.midemex.service.ConfigService
import net.midemex.ui.base.BasePresenter
import net.midemex.wsAppPassageiro.request.UsuarioDadoEditarRequest
import net.midemex.wsAppPassageiro.response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompanyProfilePresenter<V : CompanyProfileMvpView>(dataManager: DataManager, private val configService: ConfigService) :
        BasePresenter<V>(dataManager), CompanyProfileMvpPresenter<V> {

    fun saveCompanyEmail(userId: UUID, authorizationEmail: String) {
        val request = UsuarioDadoEditarRequest().apply {
            this.emailAutorizacao = authorizationEmail
        }
        // The service interface is built from configService on each call.
        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService)
                .reqEditarUsuarioDado(userId, request)
                .enqueue(object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        Log.e("sendRegister", t.message.toString())
                        mvpView?.error("operation_failed")
                    }

                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        // Status 0 counts as a rejection, and any other status as accepted. A null
                        // body, which Retrofit gives for non-2xx responses, is reported through
                        // the elvis branch.
                        response.body()?.apply {
                            if (status == 0)
                                mvpView?.error("operation_failed")
                            else {
                                // Stores the new email before it is validated and leaves the
                                // confirmed flag as it was; the activity sets that flag after
                                // validation succeeds.
                                dataManager.getDataLogin().apply {
                                    this.emailAutorizacao = authorizationEmail
                                }.also { dataManager.setDataLogin(it) }
                                mvpView?.openEmailValidation(userId, authorizationEmail)
                            }
                        } ?: mvpView?.error("operation_failed")
                    }
                })
    }
}
