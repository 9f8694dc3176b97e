/*
 * Runs the phone login flows against the web service and reports the results either to a caller's
 * callback or to the attached view. validateAccount checks a ddi and phone pair and turns the
 * reply status into a ReturnModel for its callback. startLogin sends the credentials and routes
 * each reply status to a view action. sendAnonymousLogin saves the returned id, connects XMPP and
 * sets the login data, and that step's result goes to finishLogin, which marks the session as
 * logged in and opens the main screen. All requests run asynchronously through Retrofit, and
 * mvpView may be null by the time a reply arrives.
 */
package net.midemex.ui.loginWithPhone

import android.app.Activity
import android.util.Log
import net.midemex.data.DataManager
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import net.midemex.request.generic.RequestGenericEnvelope
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.service.ConfigService
import net.midemex.service.UserService
import net.midemex.ui.base.BasePresenter
import net.midemex.util.Utils
import net.midemex.wsAppPassageiro.request.AuthValidarDadosRequest
import net.midemex.wsAppPassageiro.request.UsuarioLoginRequest
import net.midemex.wsAppPassageiro.response.BaseResponse
import net.midemex.wsAppPassageiro.response.ResponseUsuarioLogin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginWithPhonePresenter<V : LoginWithPhoneMvpView>(
    dataManager: DataManager,
    private val configService: ConfigService
) : BasePresenter<V>(dataManager), LoginWithPhoneMvpPresenter<V> {

    /**
     * Built from the same dataManager and configService as the presenter, and used only by the
     * anonymous login.
     */
    private val userService: UserService = UserService(dataManager, configService)

    fun validateAccount(ddi: Int, phone: String, callback: (ReturnModel) -> Unit) {
        val request = AuthValidarDadosRequest().apply {
            this.ddi = ddi
            telefone = phone
        }

        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).authValidarDados(request).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // Retrofit leaves body() null for non-2xx replies, and that case reaches the
                // callback as "internal_server_error" with an empty message.
                response.body()?.let { body ->

                    val returned: ReturnModel = when (body.status) {
                        // Only status 1 counts as success; for example, status 2 gives a failed
                        // ReturnModel with the server message and "not_found".
                        1 -> ReturnModel(true, body.msg)
                        2 -> ReturnModel(false, body.msg, "not_found")
                        0 -> ReturnModel(false, body.msg, "operation_failed")
                        else -> ReturnModel(false, body.msg, "unknow_status")
                    }

                    callback(returned)

                } ?: callback(ReturnModel(false, "", "internal_server_error"))
            }

            // Network failure goes straight to the view instead of the callback, so the caller's
            // callback never runs in this case; a detached view gets nothing.
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                // t.message may be null, in which case the text "null" is logged.
                Log.e("requestLogin", t.message.toString())
                mvpView?.errorResponse("operation_failed")
            }
        })
    }

    fun startLogin(data: Map<String, Any>) {
        val request = UsuarioLoginRequest().apply {
            // Going through toString lets ddi be an Int or a numeric String; a missing key becomes
            // "null" and toInt throws. A non-String password or phone makes the cast throw.
            ddi = data["ddi"].toString().toInt()
            senha = data["password"] as String
            telefone = data["phone"] as String
        }

        RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).requestLogin(request).enqueue(object : Callback<ResponseUsuarioLogin> {
            override fun onResponse(call: Call<ResponseUsuarioLogin>, response: Response<ResponseUsuarioLogin>) {
                response.body()?.let {
                    when (it.status) {
                        1 -> {
                            // The form data is stored only for statuses 1 and 2, never for
                            // rejected or failed logins.
                            dataManager.setDataFormLogin(data)
                            mvpView?.onLoginSuccess(it.idUsuario, it.idUsuarioTemp, it.idJabber)
                        }
                        2 -> {
                            dataManager.setDataFormLogin(data)
                            // The confirmation screen gets the ddi, phone and password from the
                            // request that was sent, not from the reply.
                            mvpView?.openConfirmationActivity(it.idUsuario, request.ddi, request.telefone, request.senha)
                        }
                        3 -> {
                            mvpView?.errorResponse("not_found")
                        }
                        // Only status 0 shows the server's own message; status 3 and unknown
                        // statuses use fixed keys.
                        0 -> mvpView?.errorResponse(it.msg)
                        else -> mvpView?.errorResponse("operation_failed")
                    }
                } ?: mvpView?.errorResponse("operation_failed")


            }

            override fun onFailure(call: Call<ResponseUsuarioLogin>, t: Throwable) {
                Log.e("requestLogin", t.message.toString())
                mvpView?.errorResponse("operation_failed")
            }
        })
    }

    fun finishLogin(returned: ReturnModel) {
        // A failed result does nothing, so no error reaches the view from here. The !! throws if
        // the view has been detached.
        if (returned.success) {
            dataManager.setLoggedIn()
            // The flag is true only when extra is exactly "showAuthorizations".
            mvpView!!.openMainActivity(returned.extra == "showAuthorizations")
        }
    }

    fun sendAnonymousLogin(activity: Activity, model: RequestGenericEnvelope) {
        RetrofitGenerator.getBaseInterfaceApi().requestWS(model).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                // Only the status string "0" counts as failure, and any other value is treated as
                // success.
                loginResponse.body()?.let { body ->
                    if (body.body.loginAnonymousResponse.loginAnonimoResult.status == "0") {
                        mvpView?.errorResponse(body.body.loginAnonymousResponse.loginAnonimoResult.msg)
                    } else {
                        val id = body.body.loginAnonymousResponse.loginAnonimoResult.id
                        dataManager.saveId(id)

                        // A new random 15-character XMPP id is created for every anonymous login.
                        val idXmpp = Utils.randonString(15)

                        // connectXmpp is called before setLoginData, and only setLoginData's
                        // callback leads to finishLogin.
                        userService.connectXmpp(activity, idXmpp, "")
                        userService.setLoginData(
                            activity,
                            id,
                            "anonimo"
                        ) { returned -> finishLogin(returned) }
                    }
                } ?: mvpView?.errorResponse("operation_failed")

            }

            // As in the other requests, a network failure reaches the view as "operation_failed".
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                // Unlike the other failure handlers, this one logs only when the throwable has a
                // message.
                t.message?.let { Log.e("sendLogin", it) }
                mvpView?.errorResponse("operation_failed")
            }
        })
    }
}
