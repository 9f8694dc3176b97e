package net.midemex.wsAppPassageiro.response

/** The status and message every passenger REST answer carries (1 success, 0 error). */
open class BaseResponse {
    var status: Int = 0
    var msg: String = ""
}
