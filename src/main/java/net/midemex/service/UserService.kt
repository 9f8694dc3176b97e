/*
 * Wraps the passenger account operations against two backends. The generic API takes envelopes
 * built by GenericModel and sent through requestWS or requestWsConta. The WsAppPassageiro API
 * takes the user's uuid and typed request objects, and the V2 methods use it. Every network call
 * is enqueued with Retrofit, and most methods report through a callback that takes a ReturnModel
 * holding a success flag and a message. The LoginModel stored in DataManager is the shared state:
 * most methods read it for the identity fields, and login, authorization change, profile save and
 * logout write it back. The login paths also register the push token, and the verify methods start
 * the XMPP service.
 */
package net.midemex.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.util.UUID
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.helpers.MenuHelper
import net.midemex.model.AddressModel
import net.midemex.model.AutorizationsModel
import net.midemex.model.CountryModel
import net.midemex.model.FieldsClassificatorModel
import net.midemex.model.GenericModel
import net.midemex.model.LoginModel
import net.midemex.model.ReturnModel
import net.midemex.model.RideFieldsClassModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.util.Utils
import net.midemex.wsAppPassageiro.request.MudarSenhaRequest
import net.midemex.wsAppPassageiro.request.UsuarioEditarRequest
import net.midemex.wsAppPassageiro.request.UsuarioLoginRequest
import net.midemex.wsAppPassageiro.response.BaseResponse
import net.midemex.wsAppPassageiro.response.ResponseUsuarioLogin
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Uses DataManager for the stored login, the form login and the address history. Uses
 * ConfigService for cdFilial and cdApp and to build the WsAppPassageiro API. Apart from the last
 * XMPP credentials, the class keeps no state of its own.
 */
class UserService(internal val dataManager: DataManager, private val configService: ConfigService) {

    /**
     * Log tag shared by most methods; some callbacks log under their own literal tags instead.
     */
    internal val TAG = "TAG_USER_SERVICE"
    /**
     * Written only by connectXmpp, and only when user or password is non-empty; read by
     * reConnectXmpp.
     */
    private var lastUser: String = ""
    /**
     * Paired with lastUser and updated in the same place, so the two always come from the same
     * connectXmpp call.
     */
    private var lastPassword: String = ""

    /**
     * Fetches the profile for id and builds a LoginModel from it. An "anonimo" source is saved
     * directly. Other sources go through getAuthorizations with initial 0, which also saves the
     * data; a non-empty answer shows the drawer's authorizations item. A network failure answers
     * login_error.
     */
    fun setLoginData(
        activity: Activity,
        id: String,
        source: String,
        callback: (returnModel: ReturnModel) -> Unit
    ) {

        // The generic API identifies the person under the cdPessoa key; carregaVariaveis wraps
        // this map into the request envelope.
        val dataMessage = mapOf("cdPessoa" to id)

        val generic = GenericModel()
        val data = generic.carregaVariaveis(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e("sendLogin", t.message.toString())
                callback(ReturnModel(false, activity.resources.getString(R.string.login_error)))
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    // Push registration starts as soon as any body arrives, before the profile is
                    // parsed, so it runs even if the parsing below throws.
                    checkPushId(id)
                    val response = responseBody.body
                    // The !! chain requires loginDataResponse to be present; if it is absent,
                    // onResponse throws and the caller's callback is never invoked.
                    val dataResult = response!!.loginDataResponse!!.loginDataResult
                    val loginModel = LoginModel()
                    loginModel.id = id
                    loginModel.nome = dataResult.dsNome
                    loginModel.email = dataResult.dsLogin
                    loginModel.celular = dataResult.nrCelular
                    loginModel.pais = dataResult.cdPaisIdioma
                    loginModel.recibo = dataResult.stEmailReciboEletronico
                    loginModel.perfil = dataResult.cdPerfil
                    // perfil_padrao keeps the profile from login so that changeAuthorization with
                    // remove=true can restore perfil after a client authorization is dropped.
                    loginModel.perfil_padrao = dataResult.cdPerfil
                    loginModel.tipoLogin = source

                    // Anonymous logins skip the authorization lookup and are saved as they are.
                    if (source == "anonimo") {
                        dataManager.setDataLogin(loginModel)
                        val returnData = ReturnModel(true, activity.resources.getString(R.string.login_successfully))
                        callback(returnData)
                    } else {
                        // Page 0 is requested with saveData=true, so getAuthorizations persists
                        // the model, possibly the one changeAuthorization stored. The menu flag is
                        // set from dataList whatever the success flag is.
                        getAuthorizations(0, loginModel, true) {
                            (activity.application as MvpApp).attendanceService.showAuthorizationsMenu = it.dataList.isNotEmpty()
                            callback(it)
                        }
                    }
                } else {
                    // Retrofit gives a null body for non-2xx responses, so server errors end here
                    // with login_error.
                    val returnData = ReturnModel(false, activity.resources.getString(R.string.login_error))
                    callback(returnData)
                }
            }
        })

    }

    /**
     * Loads the user's data from the V2 API by the string form of the uuid. All handling of the
     * answer, including idTemp and source, happens in setLoginDataV2Callback, which receives this
     * service and the activity.
     */
    fun setLoginDataV2(
        activity: Activity,
        id: UUID,
        idTemp: Int,
        source: String,
        callback: (returnModel: ReturnModel) -> Unit
    ) {
        val call = RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).reqUsuarioGetDados(id.toString())
        call.enqueue(setLoginDataV2Callback(idTemp, this, id, source, callback, activity))
    }

    /**
     * Lists the user's authorizations in a window that starts at initial. For example, initial 0
     * sends nrInicial 0 and nrFinal 10. The callback gets a status of "updateMenu",
     * "showAuthorizations" or "" together with the list. Failure and null bodies answer a fixed
     * error text.
     */
    fun getAuthorizations(
        initial: Int, user: LoginModel, saveData: Boolean,
        callback: (returnModel: ReturnModel) -> Unit
    ) {


        val dataMessage = mapOf(
            "cdPessoaUsuario" to user.id,
            "dsEmail" to user.email,
            "cdTipoOrigem" to "6",
            "nrInicial" to initial,
            "nrFinal" to initial.plus(10),
            "cdFilial" to configService.cdFilial,
            "cdApp" to configService.cdApp
        )

        val generic = GenericModel()
        val data = generic.listaPessoaAutorizacao(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)
        // Logs the serialized request attribute before the call is enqueued.
        Log.d("getAuthorizations", data.body.autorizationsModel.dataAttribute)

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e("getAuthorizations", t.message.toString())
                val returnData = ReturnModel(false, "Erro ao listar autorizações")
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    // If the list comes back empty, status stays "" and the list stays empty, yet
                    // the result still reports success.
                    var status = ""
                    var listAuthorizations = ArrayList<AutorizationsModel>()
                    var loginDataAux = user

                    // Requires body and autorizationsResponse to be present; if either is null,
                    // the !! throws inside onResponse.
                    if (responseBody.body!!.autorizationsResponse!!.autorizationsResult.isNotEmpty()) {
                        listAuthorizations = responseBody.body!!.autorizationsResponse!!.autorizationsResult
                        // With exactly one authorization, the first page applies it at once and
                        // changeAuthorization saves it. The stored model is then reread, so on
                        // later pages the user passed in is also replaced by what DataManager
                        // holds.
                        if (listAuthorizations.size == 1) {
                            if (initial == 0) {
                                changeAuthorization(listAuthorizations[0], loginDataAux, false)
                            }
                            status = "updateMenu"
                            loginDataAux = dataManager.getDataLogin()
                        } else {
                            // Two or more entries leave the choice to the caller, which receives
                            // the full list.
                            status = "showAuthorizations"
                        }
                    }

                    // With saveData false nothing more is written here, but the
                    // changeAuthorization above has already stored its result.
                    if (saveData) {
                        dataManager.setDataLogin(loginDataAux)
                    }

                    // Success carries the status as the fourth argument and the list as the last
                    // one.
                    val returnData =
                        ReturnModel(true, "", "", status, listAuthorizations)
                    callback(returnData)
                } else {
                    val returnData =
                        ReturnModel(false, "Erro ao listar autorizações")
                    callback(returnData)
                }
            }
        })

    }

    /**
     * Works the same as getAuthorizations, including the window and status rules, but sends
     * user.emailAutorizacao as dsEmail instead of user.email. Failures are logged under the
     * getAuthorizations tag.
     */
    fun getAuthorizationsByEmail(
        initial: Int, user: LoginModel, saveData: Boolean,
        callback: (returnModel: ReturnModel) -> Unit
    ) {

        val dataMessage = mapOf(
            "cdPessoaUsuario" to user.id,
            "dsEmail" to user.emailAutorizacao,
            "cdTipoOrigem" to "6",
            "nrInicial" to initial,
            "nrFinal" to initial.plus(10),
            "cdFilial" to configService.cdFilial,
            "cdApp" to configService.cdApp
        )

        val generic = GenericModel()
        val data = generic.listaPessoaAutorizacao(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)
        Log.d("getAuthorizationsByEmail", data.body.autorizationsModel.dataAttribute)

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e("getAuthorizations", t.message.toString())
                val returnData = ReturnModel(false, "Erro ao listar autorizações")
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    var status = ""
                    var listAuthorizations = ArrayList<AutorizationsModel>()
                    var loginDataAux = user

                    if (responseBody.body!!.autorizationsResponse!!.autorizationsResult.isNotEmpty()) {
                        listAuthorizations = responseBody.body!!.autorizationsResponse!!.autorizationsResult
                        if (listAuthorizations.size == 1) {
                            if (initial == 0) {
                                changeAuthorization(listAuthorizations[0], loginDataAux, false)
                            }
                            status = "updateMenu"
                            loginDataAux = dataManager.getDataLogin()
                        } else {
                            status = "showAuthorizations"
                        }
                    }

                    if (saveData) {
                        dataManager.setDataLogin(loginDataAux)
                    }

                    val returnData =
                        ReturnModel(true, "", "", status, listAuthorizations)
                    callback(returnData)
                } else {
                    val returnData =
                        ReturnModel(false, "Erro ao listar autorizações")
                    callback(returnData)
                }
            }
        })

    }

    /**
     * Applies or removes a client authorization on a LoginModel, saves it, and then calls the
     * callback once configService.getInitialParameters completes. When a user is given, remove is
     * ignored and the fields change only when cdPessoaClient is non-null. Without a user, the
     * stored login is edited. Callers that use the default callback, such as getAuthorizations, do
     * not wait for the parameter reload.
     */
    fun changeAuthorization(
        authorization: AutorizationsModel,
        user: LoginModel? = null,
        remove: Boolean = false,
        callback: () -> Unit = {}
    ) {
        // Always loaded, but used only when no user is passed.
        val loginDataAux = dataManager.getDataLogin()
        var loginModelAux: LoginModel

        if (user != null) {
            loginModelAux = user
            // A null cdPessoaCliente leaves the given user unchanged; it is still saved below.
            if (authorization.cdPessoaCliente != null) {
                loginModelAux.perfil = authorization.cdPerfil
                loginModelAux.pessoaAutorizado = authorization.cdPessoaAutorizado
                loginModelAux.pessoaCliente = authorization.cdPessoaCliente
                loginModelAux.nomeCliente = authorization.dsNomeCliente
                loginModelAux.nomePerfil = authorization.dsPerfil
                loginModelAux.filialContrato = authorization.cdFilial
            }
        } else {
            loginModelAux = loginDataAux
            // On removal the authorization's values are ignored: perfil goes back to perfil_padrao
            // and the client fields become empty strings.
            loginModelAux.perfil = if (remove) loginModelAux.perfil_padrao else authorization.cdPerfil
            loginModelAux.pessoaAutorizado =
                if (remove) "" else authorization.cdPessoaAutorizado
            loginModelAux.pessoaCliente = if (remove) "" else authorization.cdPessoaCliente
            loginModelAux.nomeCliente = if (remove) "" else authorization.dsNomeCliente
            loginModelAux.nomePerfil = if (remove) "" else authorization.dsPerfil
            loginModelAux.filialContrato = if (remove) "" else authorization.cdFilial
        }

        // Saved before getInitialParameters starts, so the reload begins only after the new
        // authorization is stored.
        dataManager.setDataLogin(loginModelAux)

        configService.getInitialParameters {
            callback()
        }
    }

    /**
     * Gets the push token from FirebaseService. On failure it only logs the message. On success it
     * subscribes to a fixed topic and then registers the access with the token.
     * addOnCompleteListener fires whether the subscription succeeds or fails, so registerAccess
     * runs in both cases.
     */
    fun checkPushId(id: String) {
        FirebaseService().getToken { returnData ->
            if (!returnData.success) {
                Log.d("TAG_FIREBASE_SERVICE", returnData.message)
            } else {
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("passageiro-372")
                    .addOnCompleteListener {
                        Log.d(TAG, "Registrando acesso com tópico")
                        registerAccess(id, returnData.data)
                    }
            }
        }
    }

    /**
     * Reports this device's access with the push id, Build.VERSION.SDK_INT and Build.MANUFACTURER;
     * registerAccessCallback handles the answer.
     */
    private fun registerAccess(id: String, idPush: String) {

        val dataMessage = mapOf(
            "cdPessoaUsuario" to id,
            "cdFilial" to configService.cdFilial,
            "cdApp" to configService.cdApp,
            "cdTipoPlataforma" to 2,
            "nrRegistroIdentificador" to idPush,
            "nrVersaoApp" to "7.94",
            "nrVersaoPlataforma" to Build.VERSION.SDK_INT,
            "dsDispositivo" to Build.MANUFACTURER
        )

        val generic = GenericModel()
        val data = generic.registraAcesso(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)

        call.enqueue(registerAccessCallback())
    }

    /**
     * Adds the origin, and the destination when destinyAddress.isSet, to the stored address
     * history. Each is added only if checkHistoricExists finds no match. The history is written
     * back through the historicAddress setter only when at least one entry was added.
     */
    fun setAddressHistoric(
        initAddress: AddressModel,
        destinyAddress: AddressModel
    ) {

        val addressArray: ArrayList<String> = dataManager.historicAddress
        var needSet = false

        // Entries are stored as the JSON strings from toJson, and checkHistoricExists compares
        // them in that form.
        val newAddress = initAddress.toJson()
        if (!checkHistoricExists(addressArray, newAddress)) {
            addressArray.add(newAddress)
            needSet = true
        }

        if (destinyAddress.isSet) {
            val newDestiny = destinyAddress.toJson()
            if (!checkHistoricExists(addressArray, newDestiny)) {
                addressArray.add(newDestiny)
                needSet = true
            }
        }

        if (needSet) {
            dataManager.historicAddress = addressArray
        }
    }

    /**
     * Treats two entries as the same address when the text between their first and second commas
     * is equal. For example, "a,b,c" and "x,b,y" match because both have "b" at index 1. Every
     * string must contain at least one comma, or split(",")[1] throws IndexOutOfBoundsException.
     */
    private fun checkHistoricExists(array: ArrayList<String>, newAddress: String): Boolean {

        // An empty history has nothing to match, so the new entry is always added.
        if (array.size == 0) {
            return false
        }

        for (addressString in array) {
            if (addressString.split(",")[1] == newAddress.split(",")[1]) {
                return true
            }
        }

        return false
    }

    /**
     * Requests the personal data for the stored login's id, client, authorized person and profile
     * on the account endpoint; getPerfilDataCallback interprets the result and calls callback.
     */
    fun getPerfilData(callback: (returnModel: ReturnModel) -> Unit) {
        val loginData = dataManager.getDataLogin()

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "cdPessoaCliente" to loginData.pessoaCliente,
            "cdPessoaAutorizado" to loginData.pessoaAutorizado,
            "cdTipoOrigem" to "6",
            "cdPerfil" to loginData.perfil
        )

        val generic = GenericModel()
        val data = generic.getLoadDadoPessoal(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWsConta(data)
        call.enqueue(getPerfilDataCallback(callback))
    }

    /**
     * V2 version: fetches the user by the stored uuid, and getPerfilDataV2Callback handles the
     * answer.
     */
    fun getPerfilDataV2(callback: (ReturnModel) -> Unit) {
        val user = dataManager.getDataLogin()
        val call = RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).reqUsuarioGetDados(user.uuid.toString())
        call.enqueue(getPerfilDataV2Callback(callback))
    }

    /**
     * Saves the name, phone and country from userData, using the keys "name", "phonenumber" and
     * "country", along with the stored identity fields. cdPaisTraducao is derived from the current
     * locale's language through Utils.getCountryCode. A missing key puts a null value into the
     * request map. savePerfilDataCallback receives the login and userData so it can update the
     * stored model.
     */
    fun savePerfilData(
        activity: Activity,
        userData: Map<String, Any>,
        callback: (returnModel: ReturnModel) -> Unit
    ) {
        val loginData = dataManager.getDataLogin()
        val locale = Utils.getCurrentLocale(activity.applicationContext)
        val language = locale.language

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "cdPessoaCliente" to loginData.pessoaCliente,
            "cdPessoaAutorizado" to loginData.pessoaAutorizado,
            "cdTipoOrigem" to "6",
            "cdPerfil" to loginData.perfil,
            "dsUsuario" to loginData.email,
            "cdPaisIdioma" to userData["country"],
            "nrTelefone" to userData["phonenumber"],
            "dsNome" to userData["name"],
            "cdPaisTraducao" to Utils.getCountryCode(language.toString())
        )

        val generic = GenericModel()
        val data = generic.salvarDadoPessoal(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWsConta(data)
        // Resolved now, so the callback has a default text for failures and null bodies.
        var errorMessage = activity.resources.getString(R.string.error_updating_data)

        call.enqueue(savePerfilDataCallback(callback, errorMessage, loginData, userData, this, activity))
    }

    /**
     * Saves the profile through the V2 API by uuid. Values go through toString, so a missing key
     * is sent as the text "null". The stored login is updated only after the server accepts the
     * change, never before the call.
     */
    fun savePerfilDataV2(
        activity: Activity,
        userData: Map<String, Any>,
        callback: (returnModel: ReturnModel) -> Unit
    ) {
        val loginData = dataManager.getDataLogin()
        val dto = UsuarioEditarRequest()
        dto.nome = userData["name"].toString()
        dto.ddi = userData["country"].toString()
        dto.telefone = userData["phonenumber"].toString()

        val call = RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).reqEditarUsuario(loginData.uuid, dto)
        var errorMessage = activity.resources.getString(R.string.error_updating_data)

        call.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Log.e("sendLogin", t.message.toString())
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(call: Call<BaseResponse>, loginResponse: Response<BaseResponse>) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    // Status 1 and 2 both count as success and both update the stored login with
                    // the same three values.
                    if (responseBody.status == 1) {
                        loginData.pais = userData["country"].toString()
                        loginData.celular = userData["phonenumber"].toString()
                        loginData.nome = userData["name"].toString()
                        dataManager.setDataLogin(loginData)
                        val returnData = ReturnModel(true, activity.resources.getString(R.string.profile_success))
                        callback(returnData)
                    } else if (responseBody.status == 2) {
                        loginData.pais = userData["country"].toString()
                        loginData.celular = userData["phonenumber"].toString()
                        loginData.nome = userData["name"].toString()
                        dataManager.setDataLogin(loginData)
                        val returnData = ReturnModel(true, activity.resources.getString(R.string.profile_success), responseBody.status.toString())
                        callback(returnData)
                    } else {
                        errorMessage = responseBody.msg
                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Uploads the profile image as a base64 string in imData with cdTipoImagem 1. Success is the
     * string status "1"; any other status returns the server's msg.
     */
    fun changeImageProfile(
        activity: Activity,
        imageBase64: String,
        callback: (returnModel: ReturnModel) -> Unit
    ) {
        val loginData = dataManager.getDataLogin()

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "cdPessoaCliente" to loginData.pessoaCliente,
            "cdPessoaAutorizado" to loginData.pessoaAutorizado,
            "cdTipoOrigem" to "6",
            "cdPerfil" to loginData.perfil,
            "dsUsuario" to loginData.email,
            "cdFilial" to configService.cdFilial,
            "cdTipoImagem" to 1,
            "imData" to imageBase64
        )

        val generic = GenericModel()
        val data = generic.salvarImagemBanco(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWsConta(data)

        var errorMessage = activity.resources.getString(R.string.error_updating_image)

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e(TAG, t.message.toString())
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    val response = responseBody.body

                    // The safe call on saveImageProfileResponse is followed by !!, so a missing
                    // response node still throws a NullPointerException.
                    if (response!!.saveImageProfileResponse?.saveImageProfileResult!!.status == "1") {
                        val returnData =
                            ReturnModel(true, activity.resources.getString(R.string.image_changed))
                        callback(returnData)
                    } else {
                        errorMessage =
                            response.saveImageProfileResponse!!.saveImageProfileResult!!.msg

                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Uploads the photo file as a multipart part named "file" with content type image/jpeg.
     * asRequestBody reads the file only when the request body is written, so the file must still
     * exist when the call is sent. Failures here are not logged.
     */
    fun changeImageProfileV2(
        activity: Activity,
        photo: File,
        callback: (returnModel: ReturnModel) -> Unit
    ) {
        val loginData = dataManager.getDataLogin()

        val requestFile: RequestBody = photo.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", photo.name, requestFile)

        var errorMessage = activity.resources.getString(R.string.error_updating_image)
        val call = RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).reqEditarFotoPerfil(loginData.uuid, body)

        call.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(call: Call<BaseResponse>, loginResponse: Response<BaseResponse>) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    if (responseBody.status == 1) {
                        val returnData =
                            ReturnModel(true, activity.resources.getString(R.string.image_changed))
                        callback(returnData)
                    } else {
                        errorMessage = responseBody.msg

                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Changes the password using the keys "password", "newPassword" and "repeatPassword".
     * userData["type"] == "aut" selects the authorization variant; any other value, or none, uses
     * the portal variant. Success is status "1"; otherwise the server's msg is returned.
     */
    fun changePassword(
        activity: Activity,
        userData: Map<String, Any>,
        callback: (returnModel: ReturnModel) -> Unit
    ) {
        val loginData = dataManager.getDataLogin()

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "cdPessoaCliente" to loginData.pessoaCliente,
            "cdPessoaAutorizado" to loginData.pessoaAutorizado,
            "cdTipoOrigem" to "6",
            "cdPerfil" to loginData.perfil,
            "dsUsuario" to loginData.email,
            "dsSenhaNova1" to userData["newPassword"],
            "dsSenhaNova2" to userData["repeatPassword"],
            "dsSenhaAntiga" to userData["password"]
        )

        var errorMessage = activity.resources.getString(R.string.error_password)

        val generic = GenericModel()
        var data = generic.alterarSenhaPortal(dataMessage)

        // The same test is repeated in onResponse, so the result node that is read always matches
        // the request variant that was sent.
        if (userData["type"] == "aut") {
            data = generic.alterarSenhaAutorizacao(dataMessage)
        }

        val call = RetrofitGenerator.getBaseInterfaceApi().requestWsConta(data)

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e(TAG, t.message.toString())
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    val response = responseBody.body

                    // Each branch uses !! on its own node, so a response holding only the other
                    // variant's node throws.
                    val result = if (userData["type"] == "aut") {
                        response!!.changePasswordResponse!!.changePasswordResult!!
                    } else {
                        response!!.changePasswordPortalResponse!!.changePasswordPortalResult!!
                    }

                    if (result.status == "1") {
                        val returnData =
                            ReturnModel(true, activity.resources.getString(R.string.success_password))
                        callback(returnData)
                    } else {
                        errorMessage = result.msg
                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * V2 password change by uuid. It uses the same userData keys as changePassword, with the type
     * key ignored, and status 1 means success.
     */
    fun changePasswordV2(
        activity: Activity,
        userData: Map<String, Any>,
        callback: (returnModel: ReturnModel) -> Unit
    ) {
        val loginData = dataManager.getDataLogin()
        val dto = MudarSenhaRequest()
        dto.senhaAtual = userData["password"].toString()
        dto.novaSenha = userData["newPassword"].toString()
        dto.novaSenhaRepetida = userData["repeatPassword"].toString()

        var errorMessage = activity.resources.getString(R.string.error_password)
        val call = RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).reqMudarSenha(loginData.uuid, dto)

        call.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(call: Call<BaseResponse>, loginResponse: Response<BaseResponse>) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    if (responseBody.status == 1) {
                        val returnData =
                            ReturnModel(true, activity.resources.getString(R.string.success_password))
                        callback(returnData)
                    } else {
                        errorMessage = responseBody.msg

                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Registers the chat id for the stored user. When the stored login has no id, it returns
     * without calling callback, so the caller gets no answer at all.
     */
    fun registerJabberId(jabberId: String, callback: (returnModel: ReturnModel) -> Unit) {
        val loginData = dataManager.getDataLogin()

        if (loginData.id == null) {
            return
        }

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "dsJabberID" to jabberId
        )

        val generic = GenericModel()
        val data = generic.registraJBCon(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)
        var errorMessage = "Erro ao registrar o id do chat"

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e(TAG, t.message.toString())
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    val response = responseBody.body

                    // Success is status "1"; otherwise msg from registerIdResult becomes the
                    // error.
                    val result = response!!.registerIdResponse!!.registerIdResult!!

                    if (result.status == "1") {
                        val returnData =
                            ReturnModel(true, "Id salvo com sucesso")
                        callback(returnData)
                    } else {
                        errorMessage = result.msg
                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Fetches the country list with an empty payload. An empty list is reported as a failure, with
     * the same text used for network errors.
     */
    fun getCountryList(callback: (returnModel: ReturnModel) -> Unit) {
        val dataMessage = mapOf<String, String>()

        val generic = GenericModel()
        val data = generic.getListaPais(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e(TAG, t.message.toString())
                val returnData = ReturnModel(false, "Erro ao listar paises")
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    val response = responseBody.body

                    val listCountries: ArrayList<CountryModel> =
                        response!!.getCountriesResponse!!.getCountriesResult

                    // On success the list is passed as the last argument, after three empty
                    // strings.
                    if (listCountries.size > 0) {
                        val returnData = ReturnModel(
                            true,
                            "", "", "",
                            listCountries
                        )
                        callback(returnData)
                    } else {
                        val returnData = ReturnModel(
                            false,
                            "Erro ao listar paises"
                        )
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, "Erro ao listar paises")
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Lists the classifier fields for the stored login's profile. An empty list is treated as a
     * failure, just like a network error or a null body.
     */
    fun listClassificatorFields(callback: (returnModel: ReturnModel) -> Unit) {

        val loginData = dataManager.getDataLogin()

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "cdPessoaCliente" to loginData.pessoaCliente,
            "cdPessoaAutorizado" to loginData.pessoaAutorizado,
            "cdTipoOrigem" to "6",
            "cdPerfil" to loginData.perfil
        )

        val generic = GenericModel()
        val data = generic.listaCampoClassificador(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)
        var errorMessage = "Erro ao listar classificadores"

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e(TAG, t.message.toString())
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    val response = responseBody.body

                    val list: ArrayList<FieldsClassificatorModel> =
                        response!!.listFieldsResponse!!.listFieldsResult

                    if (list.size > 0) {
                        val returnData = ReturnModel(
                            true,
                            "", "", "",
                            list
                        )
                        callback(returnData)
                    } else {
                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Same flow as listClassificatorFields, but it reads the ride-listing field node and returns
     * RideFieldsClassModel entries.
     */
    fun listClassificatorRide(callback: (returnModel: ReturnModel) -> Unit) {

        val loginData = dataManager.getDataLogin()

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "cdPessoaCliente" to loginData.pessoaCliente,
            "cdPessoaAutorizado" to loginData.pessoaAutorizado,
            "cdTipoOrigem" to "6",
            "cdPerfil" to loginData.perfil
        )

        val generic = GenericModel()
        val data = generic.getListaPessoaCampoListagemCorrida(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)
        var errorMessage = "Erro ao listar classificadores"

        call.enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e(TAG, t.message.toString())
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val responseBody = loginResponse.body()
                if (responseBody != null) {
                    val response = responseBody.body

                    val list: ArrayList<RideFieldsClassModel> =
                        response!!.getListRideFieldsResponse!!.getListRideFieldsResult

                    if (list.size > 0) {
                        val returnData = ReturnModel(
                            true,
                            "", "", "",
                            list
                        )
                        callback(returnData)
                    } else {
                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }

    /**
     * Starts the ConnectXmpp service with the credentials in the "user" and "pwd" extras. It
     * returns early only when both values are empty. One empty value still connects, for example
     * verifyLoginData's random user with an empty password.
     */
    fun connectXmpp(activity: Activity, user: String, password: String) {

        if (user.isEmpty() && password.isEmpty()) {
            return
        }

        lastUser = user
        lastPassword = password

        val intent = Intent(activity.baseContext, ConnectXmpp::class.java)
        intent.putExtra("user", user)
        intent.putExtra("pwd", password)

        // On newer Android versions startService throws IllegalStateException when the app cannot
        // start background services, so startForegroundService is tried next; if that also fails,
        // the error is only logged.
        try {
            activity.startService(intent)
        } catch (e: IllegalStateException) {
            try {
                activity.startForegroundService(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Falha ao executar serviço UserService>connectXmpp")
            }
        }

    }

    /**
     * Repeats the last connectXmpp credentials. Before any connection both are "", so connectXmpp
     * returns without starting the service.
     */
    fun reConnectXmpp(activity: Activity) {
        connectXmpp(activity, lastUser, lastPassword)
    }

    /**
     * Logs in again with the stored login form to obtain the chat credentials. It skips when
     * cdTipoLoginOrigem is "4" or the login is anonymous. Without a stored form, it connects with
     * a random 15-character user and an empty password. Network failures and null bodies are only
     * logged or ignored.
     */
    fun verifyLoginData(activity: Activity, menuHelper: MenuHelper) {

        val loginDataForm = dataManager.getDataFormLogin()
        val loginData = dataManager.getDataLogin()

        if (loginDataForm != null) {
            if (loginDataForm["cdTipoLoginOrigem"].toString() == "4" || loginData.tipoLogin == "anonimo") {
                return
            }

            // Sets cdTipoOrigem on the map returned by getDataFormLogin before it is passed to
            // generic.login.
            loginDataForm["cdTipoOrigem"] = "6"

            val generic = GenericModel()
            val data = generic.login(loginDataForm)
            val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(data)

            call.enqueue(object : Callback<GenericResponseEnvelope> {
                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    Log.e("sendLogin", t.message.toString())
                }

                override fun onResponse(
                    call: Call<GenericResponseEnvelope>,
                    loginResponse: Response<GenericResponseEnvelope>
                ) {
                    val responseBody = loginResponse.body()
                    if (responseBody != null) {
                        val response = responseBody.body
                        val login = response!!.loginResponse!!.loginResult
                        // Any status other than "0" is accepted: the chat address is built from
                        // login.aux, and login.id is used as the password.
                        if (login!!.status != "0") {
                            val jIdusuario = login.id
                            val aux = login.aux
                            val jbConnect = "$aux@chat.example/7.94"
                            connectXmpp(activity, jbConnect, jIdusuario)
                        } else {
                            Utils.showBasicDialog(
                                activity, activity.getString(R.string.attention),
                                login.msg!!
                            ) { }
                            logout((activity.application as MvpApp).dataManager, menuHelper)
                        }
                    }
                }
            })

        } else {
            // No stored form means a guest session, so a random name is used as the chat user.
            connectXmpp(activity, Utils.randonString(15), "")
        }
    }

    /**
     * V2 version of verifyLoginData. Only anonymous logins are skipped, since the
     * cdTipoLoginOrigem check is absent. The chat password is idUsuarioTemp as text, and status 0
     * shows msg and logs the user out.
     */
    fun verifyLoginDataV2(activity: Activity, menuHelper: MenuHelper) {
        val loginDataForm = dataManager.getDataFormLogin()
        val loginData = dataManager.getDataLogin()
        if (loginDataForm != null) {
            if (loginData.tipoLogin == "anonimo") {
                return
            }
            val request = UsuarioLoginRequest()
            // ddi must be numeric text, or toInt throws NumberFormatException. password and phone
            // must be Strings, or the casts throw.
            request.ddi = loginDataForm["ddi"].toString().toInt()
            request.senha = loginDataForm["password"] as String
            request.telefone = loginDataForm["phone"] as String


            RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).requestLogin(request).enqueue(object : Callback<ResponseUsuarioLogin> {
                override fun onFailure(call: Call<ResponseUsuarioLogin>, t: Throwable) {
                    Log.e("sendLogin", t.message.toString())
                }

                override fun onResponse(call: Call<ResponseUsuarioLogin>, response: Response<ResponseUsuarioLogin>) {
                    val login = response.body()
                    if (login != null) {
                        if (login.status != 0) {
                            val jbConnect = "${login.idJabber}@chat.example/7.94"

                            connectXmpp(activity, jbConnect, login.idUsuarioTemp.toString())
                        } else {
                            Utils.showBasicDialog(
                                activity, activity.getString(R.string.attention),
                                login.msg
                            ) { }
                            logout((activity.application as MvpApp).dataManager, menuHelper)
                        }
                    }
                }
            })
        } else {
            connectXmpp(activity, Utils.randonString(15), "")
        }
    }

    /**
     * Uses the DataManager that is passed in, not the field. It marks the session logged out,
     * replaces the login with an empty LoginModel, and refreshes the menu layout through
     * menuHelper.
     */
    fun logout(dataManager: DataManager, menuHelper: MenuHelper) {
        dataManager.setLoggedOut()
        dataManager.setDataLogin(LoginModel())
        menuHelper.checkMenuLayout()
    }

    /**
     * Deletes the account for the stored identity, sending cdPaisTraducao from the current locale.
     * deleteAccountCallback receives this service and the context to handle the answer.
     */
    fun deleteAccount(context: Context, callback: (returnModel: ReturnModel) -> Unit) {
        val loginData = dataManager.getDataLogin()
        val locale = Utils.getCurrentLocale(context)
        val language = locale.language

        val dataMessage = mapOf(
            "cdPessoaUsuario" to loginData.id,
            "cdPessoaCliente" to loginData.pessoaCliente,
            "cdPessoaAutorizado" to loginData.pessoaAutorizado,
            "cdTipoOrigem" to "6",
            "cdPerfil" to loginData.perfil,
            "dsUsuario" to loginData.email,
            "cdPaisTraducao" to Utils.getCountryCode(language.toString())
        )

        val generic = GenericModel()
        val data = generic.excluirConta(dataMessage)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWsConta(data)
        var errorMessage = context.resources.getString(R.string.operation_failed)

        call.enqueue(deleteAccountCallback(callback, errorMessage, this, context))
    }

    /**
     * V2 account deletion by uuid. Status 1 means success; otherwise the server's msg, or
     * operation_failed, is returned. Nothing stored is cleared here.
     */
    fun deleteAccountV2(context: Context, callback: (returnModel: ReturnModel) -> Unit) {
        val loginData = dataManager.getDataLogin()

        val call = RetrofitGenerator.getWsAppPassageiroInterfaceApi(configService).reqDelUsuario(loginData.uuid)
        var errorMessage = context.resources.getString(R.string.operation_failed)

        call.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                val returnData = ReturnModel(false, errorMessage)
                callback(returnData)
                // The error is logged after the callback has already run.
                Log.e(TAG, t.message.toString())
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                val responseBody = response.body()
                if (responseBody != null) {
                    if (responseBody.status == 1) {
                        val returnData = ReturnModel(true, context.resources.getString(R.string.operation_success))
                        callback(returnData)
                    } else {
                        errorMessage = responseBody.msg

                        val returnData = ReturnModel(false, errorMessage)
                        callback(returnData)
                    }
                } else {
                    val returnData = ReturnModel(false, errorMessage)
                    callback(returnData)
                }
            }
        })
    }
}
