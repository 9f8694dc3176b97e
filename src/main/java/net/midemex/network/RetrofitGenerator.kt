/*
 * Builds Retrofit clients for three backends that share one base address: the generic envelope
 * endpoints, an address repository whose path carries a server number, and a REST passenger
 * service whose path carries the app's cdApp. Each getter builds a new Retrofit instance on every
 * call. Each instance converts bodies with Gson and posts callbacks to the main looper, so every
 * enqueue callback runs on the UI thread. Each interface's relative paths resolve under the path
 * its getter appends to baseUrl.
 */
package net.midemex.network

import android.os.Handler
import android.os.Looper
import net.midemex.request.generic.RequestGenericEnvelope
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.service.ConfigService
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

/**
 * Builds the web-service clients. The backend's address is a setting: the system property
 * "backend.url", else this machine's stand-in on port 8089.
 */
object RetrofitGenerator {

    // Read on every access, so a change to the property applies to clients built afterwards.
    // Retrofit rejects a base URL that does not end in "/", so a property value must keep the
    // trailing slash.
    val baseUrl: String get() = System.getProperty("backend.url") ?: "http://127.0.0.1:8089/"

    // path must be "" or end in "/". For example, retrofit("repo/5/") gives a base of baseUrl +
    // "repo/5/", and @POST("ws") then resolves to baseUrl + "repo/5/ws".
    private fun retrofit(path: String) = Retrofit.Builder().baseUrl(baseUrl + path)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) } // as on Android, also under Robolectric
        .build()

    // Empty path, so the paths below resolve directly under baseUrl.
    fun getBaseInterfaceApi(): BaseInterfaceApi = retrofit("").create(BaseInterfaceApi::class.java)

    /** The address repository; server picks its instance. */
    fun getRepoInterfaceApi(server: Int): RepoInterfaceApi =
        retrofit("repo/$server/").create(RepoInterfaceApi::class.java)

    /** The passenger REST service of the app's company (cdApp). */
    fun getWsAppPassageiroInterfaceApi(configService: ConfigService): WsAppPassageiroInterfaceApi =
        retrofit("app/${configService.cdApp}/").create(WsAppPassageiroInterfaceApi::class.java)
}

/**
 * Envelope operations. The operation name travels inside RequestGenericEnvelope, so several
 * operations share one path.
 */
interface BaseInterfaceApi {
    /**
     * Same path as requestWsRaw; the two differ only in how the answer is read, as a Gson envelope
     * or as the raw body.
     */
    @POST("ws")
    fun requestWS(@Body envelope: RequestGenericEnvelope): Call<GenericResponseEnvelope>

    @POST("wsConta")
    fun requestWsConta(@Body envelope: RequestGenericEnvelope): Call<GenericResponseEnvelope>

    @POST("wsMensagem")
    fun requestWsMensagem(@Body envelope: RequestGenericEnvelope): Call<GenericResponseEnvelope>

    /** Operations that answer raw text or JSON instead of an envelope. */
    @POST("ws")
    fun requestWsRaw(@Body envelope: RequestGenericEnvelope): Call<ResponseBody?>
}

/**
 * A single endpoint, placed under repo/{server}/ by getRepoInterfaceApi.
 */
interface RepoInterfaceApi {
    @POST("ws")
    fun requestWsRepositorio(@Body envelope: RequestGenericEnvelope): Call<GenericResponseEnvelope>
}

/**
 * The REST service answers per-operation response types instead of envelopes. The login and
 * validation calls take the user id as a String, and the profile calls take a UUID, which Retrofit
 * puts into the path through toString.
 */
interface WsAppPassageiroInterfaceApi {
    // Login, register, validation and forgotten password
    @POST("auth/validar-dados")
    fun authValidarDados(@Body r: net.midemex.wsAppPassageiro.request.AuthValidarDadosRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    /**
     * Posts to usuario/login under app/{cdApp}/, since the base already carries the app code.
     */
    @POST("usuario/login")
    fun requestLogin(@Body r: net.midemex.wsAppPassageiro.request.UsuarioLoginRequest): Call<net.midemex.wsAppPassageiro.response.ResponseUsuarioLogin>

    @GET("usuario/{id}")
    fun reqUsuarioGetDados(@Path("id") id: String): Call<net.midemex.wsAppPassageiro.response.ResponseUsuarioGetDados>

    @POST("usuario")
    fun reqUsuarioNovo(@Body r: net.midemex.wsAppPassageiro.request.UsuarioSalvarRequest): Call<net.midemex.wsAppPassageiro.response.UsuarioSalvarResponse>

    /**
     * reqValidacaoEnviar and reqValidacaoValidar send the same ValidacaoContaRequest body type to
     * different paths.
     */
    @POST("usuario/{id}/validacao/enviar")
    fun reqValidacaoEnviar(@Path("id") id: String, @Body r: net.midemex.wsAppPassageiro.request.ValidacaoContaRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    @POST("usuario/{id}/validacao/validar")
    fun reqValidacaoValidar(@Path("id") id: String, @Body r: net.midemex.wsAppPassageiro.request.ValidacaoContaRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    @POST("esqueceu-senha/enviar-codigo")
    fun reqEsqueceuSenhaEnviarCodigo(@Body r: net.midemex.wsAppPassageiro.request.EsqueceuSenhaRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    @POST("esqueceu-senha/validar-codigo")
    fun reqEsqueceuSenhaValidarCodigo(@Body r: net.midemex.wsAppPassageiro.request.EsqueceuSenhaRequest): Call<net.midemex.wsAppPassageiro.response.ResponseEsqueceuSenhaValidarCodigo>

    /**
     * PUT with the id in the path and the new password in the body; reqEsqueceuSenhaValidarCodigo
     * comes before it and has its own response type.
     */
    @PUT("esqueceu-senha/{id}/nova-senha")
    fun reqEsqueceuSenhaNovaSenha(@Path("id") id: String, @Body r: net.midemex.wsAppPassageiro.request.NovaSenhaRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    // User data, profile photo, password and account
    @PUT("usuario/{id}/dado")
    fun reqEditarUsuarioDado(@Path("id") id: java.util.UUID, @Body r: net.midemex.wsAppPassageiro.request.UsuarioDadoEditarRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    @PUT("usuario/{id}")
    fun reqEditarUsuario(@Path("id") id: java.util.UUID, @Body r: net.midemex.wsAppPassageiro.request.UsuarioEditarRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    /**
     * Multipart upload. The caller builds the MultipartBody.Part, which carries its own form name
     * and content type.
     */
    @Multipart
    @POST("usuario/{id}/foto")
    fun reqEditarFotoPerfil(@Path("id") id: java.util.UUID, @Part file: MultipartBody.Part): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    @PUT("usuario/{id}/senha")
    fun reqMudarSenha(@Path("id") id: java.util.UUID, @Body r: net.midemex.wsAppPassageiro.request.MudarSenhaRequest): Call<net.midemex.wsAppPassageiro.response.BaseResponse>

    /**
     * DELETE without a body; the id alone selects the user.
     */
    @DELETE("usuario/{id}")
    fun reqDelUsuario(@Path("id") id: java.util.UUID): Call<net.midemex.wsAppPassageiro.response.BaseResponse>
}
