package net.midemex.request.generic

import com.google.gson.annotations.SerializedName

/**
 * The envelope of a web-service request: the operation's name and its data, the caller's map as
 * JSON text. Sent as JSON by RetrofitGenerator's interfaces.
 */
class RequestGenericEnvelope(val body: RequestGenericBody)

class RequestGenericBody(@SerializedName("operation") val operation: String, val data: RequestGenericData) {
    /** Every operation's data; the name is the one the authorization listing logs under. */
    val autorizationsModel get() = data
}

class RequestGenericData(val dataAttribute: String)
