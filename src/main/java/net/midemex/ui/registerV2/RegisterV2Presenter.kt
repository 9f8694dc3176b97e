/*
 * Turns the sign-up form map into a UsuarioSalvarRequest, posts it asynchronously through the
 * passenger web service, and routes the reply to the attached view. The presenter keeps no state
 * of its own. The callback runs after sendRegister has already returned, and on success it hands
 * the submitted map to dataManager.
 */
package net.midemex.ui.registerV2

import android.util.Log

import net.midemex.data.DataManager
import net.midemex.network.RetrofitGenerator
import net.midemex.service.ConfigService
import net.midemex.ui.base.BasePresenter
import net.midemex.wsAppPassageiro.request.UsuarioSalvarRequest
import net.midemex.wsAppPassageiro.response.UsuarioSalvarResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The view must still be attached whenever a registration reply arrives, because every reply
 * branch below dereferences mvpView with !!.
 */
class RegisterV2Presenter<V : RegisterV2MvpView>(dataManager: DataManager, private val configService: ConfigService) : BasePresenter<V>(dataManager), RegisterV2MvpPresenter<V> {

    override fun sendRegister(data: Map<String, Any?>) {
        val requestData = UsuarioSalvarRequest()
        // The ddi entry must be present and be an Int, or the cast fails here before any request
        // is sent. Missing string entries simply become null.
        requestData.ddi = data["ddi"] as Int
        requestData.telefone = data["phone"] as String?
        requestData.senha = data["password"] as String?
        requestData.nome = data["name"] as String?
        requestData.email = data["email"] as String?

        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService)
                .reqUsuarioNovo(requestData)
                .enqueue(object : Callback<UsuarioSalvarResponse> {
                    override fun onFailure(call: Call<UsuarioSalvarResponse>, t: Throwable) {
                        Log.e("sendRegister", t.message.toString())
                        // A transport failure, such as no connection, reports a fixed key rather
                        // than a server message. The null-safe call skips it if the view has
                        // detached.
                        mvpView?.errorRegister("operation_failed")
                    }

                    override fun onResponse(call: Call<UsuarioSalvarResponse>, response: Response<UsuarioSalvarResponse>) {
                        val body = response.body()
                        if (body != null) {
                            // status 0: error, 2: confirmation required, otherwise registered
                            if (body.status == 0) {
                                mvpView!!.errorRegister(body.msg)
                            } else if (body.status == 2){
                                // Both success branches store the raw form map, not the request
                                // object, before changing screen.
                                dataManager.setDataFormLogin(data)
                                mvpView!!.openConfirmActivity(
                                        body.idUsuario!!,
                                        requestData.ddi,
                                        requestData.telefone!!,
                                        requestData.senha!!)
                            } else {
                                dataManager.setDataFormLogin(data)
                                mvpView!!.openMainActivity(false)
                            }
                        } else {
                            // Retrofit returns a null body for unsuccessful HTTP codes or an empty
                            // reply, so those cases end here with an empty message.
                            mvpView!!.errorRegister("")
                        }
                    }
                })
    }
}
