/*
 * Holds the app's shared integer codes and string identifiers in one object: request codes, result
 * codes, receiver action strings and permission request codes. Each is a const val, so Kotlin
 * inlines the value at compile time, and changing one means recompiling every place that uses it.
 */
package net.midemex.util

/**
 * Este archivo guarda todas las constantes que se utilizan en toda la aplicacion.
 */

object Constants {
    //Request Code
    const val REQUEST_LOGIN_CODE = 2
    /**
     * Request codes here are mostly even, and the result code of the same name further down is
     * usually one higher; for example, address is 4 and 5.
     */
    const val REQUEST_ADDRESS_CODE = 4
    const val REQUEST_PREFERENCE_CODE = 6
    const val REQUEST_SCHEDULE_CODE = 8
    const val REQUEST_PAYMENT_CODE = 10
    const val REQUEST_IN_PROGRESS_CODE = 12
    const val REQUEST_SCHEDULED_CODE = 14
    const val REQUEST_INFO_CODE = 16
    const val REQUEST_RATING_CODE = 18
    const val REQUEST_SEARCH_CODE = 20
    const val REQUEST_CLASSIFICATORS_CODE = 22
    const val REQUEST_PERFIL_CODE = 24
    const val REQUEST_TAKE_A_PICTURE_CODE = 26
    const val REQUEST_OPEN_ALBUM_CODE = 27
    const val REQUEST_FAVORITE_CODE = 28
    const val REQUEST_CREDIT_CARD_CODE = 30
    /**
     * Card scanning, like taking a picture, opening the album and selecting a payment, has no
     * RESULT_ constant in this object.
     */
    const val REQUEST_SCAN_CARD_CODE = 31
    const val REQUEST_IFRAME_CODE = 32
    const val REQUEST_CANCEL_CODE = 34
    const val REQUEST_MORE_RESULTS_CODE = 36
    const val REQUEST_SURVEY_RESULTS_CODE = 38
    const val REQUEST_NEW_ADDRESS_CODE = 40
    const val REQUEST_MESSAGES_CODE = 43
    const val REQUEST_SELECT_PAYMENT = 44
    const val REQUEST_DOCUMENT_CODE = 45
    const val REQUEST_FAST_BOARDING = 47
    const val REQUEST_WEBVIEW_MEOWALLET_CODE = 50
    const val REQUEST_ADD_COUPON_VOUCHER_CODE = 53
    const val REQUEST_ADDRESS_SEARCH = 56
    const val REQUEST_PHONE_CONFIRMATION = 58
    const val REQUEST_COMPANY_PROFILE_CODE = 60
    const val REQUEST_VALIDATE_EMAIL_CODE = 61


    //Result Code
    const val RESULT_LOGIN_CODE = 3
    const val RESULT_ADDRESS_CODE = 5
    const val RESULT_PREFERENCE_CODE = 7
    const val RESULT_SCHEDULE_CODE = 9
    const val RESULT_PAYMENT_CODE = 11
    const val RESULT_IN_PROGRESS_CODE = 13
    const val RESULT_SCHEDULED_CODE = 15
    const val RESULT_INFO_CODE = 17
    const val RESULT_RATING_CODE = 19
    const val RESULT_SEARCH_CODE = 21
    const val RESULT_CLASSIFICATORS_CODE = 23
    const val RESULT_PERFIL_CODE = 25
    const val RESULT_FAVORITE_CODE = 29
    const val RESULT_IFRAME_CODE = 33
    const val RESULT_CANCEL_CODE = 35
    const val RESULT_MORE_RESULTS_CODE = 37
    const val RESULT_SURVEY_RESULTS_CODE = 39
    const val RESULT_NEW_ADDRESS_CODE = 41
    const val RESULT_MESSAGES_CODE = 42
    const val RESULT_DOCUMENT_CODE = 46
    const val RESULT_FAST_BOARDING = 48
    const val RESULT_WEBVIEW_MEOWALLET_CODE = 51
    /**
     * This is a second result value next to 51 for the same webview request, 50, so a caller can
     * tell the two outcomes apart by code.
     */
    const val RESULT_WEBVIEW_MEOWALLET_CARD_ADD_CODE = 52
    const val RESULT_ADD_COUPON_VOUCHER_CODE = 54
    /**
     * Logout result 55 has no REQUEST_ counterpart here.
     */
    const val RESULT_LOGOUT_USER = 55
    const val RESULT_LOGIN_AUTHORIZATION_CODE = 43
    const val RESULT_PHONE_CONFIRMATION_CANCELLED = 59
    const val RESULT_SET_DESTINATION_MAP = 49


    //Receivers
    const val CHAT_MESSAGE_RECEIVER:String = "net.midemex.update.chatmessage"
    /**
     * Receiver identifiers are plain strings, and a sender and a receiver match only when both use
     * exactly the same value, so any change here must go through these constants rather than
     * literals.
     */
    const val JABBER_ID_RECEIVER:String = "net.midemex.update.jabberid"
    const val PUSH_MESSAGE_RECEIVER:String = "net.midemex.update.pushmessage"
    const val LOCATION_RECEIVER:String = "net.midemex.update.location"
    const val NEW_CHAT_MESSAGE_RECEIVER:String = "net.midemex.update.newchatmessage"
    const val ACTION_OPEN_RIDE:String = "net.midemex.taxisinvicta.OPEN_RIDE"
    const val INIT_PARAMS_LOADED_RECEIVER: String = "net.midemex.taxisinvicta.INIT_PARAMS_LOADED"

    //Permissions
    const val REQUEST_CALL_PHONE = 1112
    /**
     * Permission request codes run from 1112 to 1118, well apart from the 2 to 61 range of the
     * request codes above, which keeps the two groups numerically distinct.
     */
    const val REQUEST_CAMERA = 1113
    const val REQUEST_WRITE_EXTERNAL_STORAGE = 1114
    const val REQUEST_LOCATION_FOREGROUND = 1115
    const val REQUEST_PERMISSION = 1116
    const val REQUEST_NOTIFICATION = 1117
    const val REQUEST_LOCATION_BACKGROUND = 1118
}
