/*
 * Gson targets for the login, anonymous login, login data, countries and forgotten-password
 * answers. The field names must match the JSON keys exactly. For example, LoginAnonymousResponse
 * reads the key loginAnonimoResult, not a name taken from its class.
 */
package net.midemex.response.generic

import net.midemex.model.CountryModel

class LoginResponse(val loginResult: LoginResult)
class LoginResult(val status: String, val id: String, val aux: String, val msg: String)

class LoginAnonymousResponse(val loginAnonimoResult: LoginAnonimoResult)
class LoginAnonimoResult(val status: String, val msg: String, val id: String)

class LoginDataResponse(val loginDataResult: LoginDataResult)
class LoginDataResult(
    val dsNome: String,
    val dsLogin: String,
    val nrCelular: String,
    val cdPaisIdioma: String,
    val stEmailReciboEletronico: String,
    val cdPerfil: String
)

class GetCountriesResponse(val getCountriesResult: ArrayList<CountryModel>)

class ForgotResponse(val forgotResult: ForgotResult)
class ForgotResult(val status: String, val msg: String)
