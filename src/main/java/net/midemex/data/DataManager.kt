/*
 * Persists login data, login form values, address history and permission-request flags in one
 * private SharedPreferences file, with objects stored as Gson JSON strings. Writes use apply, so
 * they reach disk asynchronously but are visible to reads at once. Logging out clears the loggedIn
 * flag and the saved form but keeps the stored login model.
 */
package net.midemex.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.midemex.model.LoginModel

/** The app's saved state, kept in SharedPreferences. */
class DataManager(context: Context) {
    private val prefs = context.getSharedPreferences("midemex", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun flag(name: String, default: Boolean = false) = prefs.getBoolean(name, default)
    private fun setFlag(name: String, value: Boolean) = prefs.edit().putBoolean(name, value).apply()

    /**
     * When nothing is stored, returns a fresh empty LoginModel rather than null.
     */
    fun getDataLogin(): LoginModel =
        prefs.getString("dataLogin", null)?.let { gson.fromJson(it, LoginModel::class.java) } ?: LoginModel()

    fun setDataLogin(login: LoginModel) = prefs.edit().putString("dataLogin", gson.toJson(login)).apply()

    /**
     * Returns null when no form was saved. Gson reads JSON numbers in the map back as Double.
     */
    fun getDataFormLogin(): MutableMap<String, Any?>? = prefs.getString("dataFormLogin", null)
        ?.let { gson.fromJson(it, object : TypeToken<MutableMap<String, Any?>>() {}.type) }

    fun setDataFormLogin(data: Map<String, Any?>) = prefs.edit().putString("dataFormLogin", gson.toJson(data)).apply()

    val loggedInMode: Boolean get() = flag("loggedIn")

    fun setLoggedIn() = setFlag("loggedIn", true)

    fun setLoggedOut() {
        setFlag("loggedIn", false)
        prefs.edit().remove("dataFormLogin").apply()
    }

    /** Keeps the id of an anonymous session as the login's id. */
    fun saveId(id: String) = setDataLogin(getDataLogin().apply { this.id = id })

    /**
     * Each read parses the stored JSON anew, so changes to the returned list are lost unless the
     * list is assigned back. An absent key yields an empty list.
     */
    var historicAddress: ArrayList<String>
        get() = gson.fromJson(prefs.getString("historicAddress", "[]"), object : TypeToken<ArrayList<String>>() {}.type)
        set(value) = prefs.edit().putString("historicAddress", gson.toJson(value)).apply()

    var requestedLocation: Boolean
        get() = flag("requestedLocation")
        set(value) = setFlag("requestedLocation", value)
    var requestedPhone: Boolean
        get() = flag("requestedPhone")
        set(value) = setFlag("requestedPhone", value)
    var requestedLocationBackground: Boolean
        get() = flag("requestedLocationBackground")
        set(value) = setFlag("requestedLocationBackground", value)
    var requestedNotification: Boolean
        get() = flag("requestedNotification")
        set(value) = setFlag("requestedNotification", value)

    /**
     * Defaults to true, so the terms show until setSeeTermsOfUse(false) is stored.
     */
    val seeTermsOfUse: Boolean get() = flag("seeTermsOfUse", true)

    fun setSeeTermsOfUse(value: Boolean) = setFlag("seeTermsOfUse", value)
}
