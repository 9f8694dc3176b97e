/*
 * Logs a user in with email and password against the base web service, either from the form or
 * directly from intent extras in onCreate. Both paths build a form map and go through login, which
 * shows a non-cancelable progress dialog, adds a fixed origin code and enqueues the request. On
 * success the form is saved in dataManager and UserService.setLoginData runs; its result reaches
 * finishLogin. Each failure shown here goes through showError, which dismisses the dialog before
 * the error dialog appears, so the user can try again.
 */
package net.midemex.ui.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityLoginBinding
import net.midemex.model.GenericModel
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.service.UserService
import net.midemex.ui.forgot.ForgotActivity
import net.midemex.ui.main.MainActivity
import net.midemex.util.Constants
import net.midemex.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Login by email and password (the EMAIL auth model). Started with the extras "email" and
 * "password" (after code validation) it logs in at once.
 */
class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding
    private lateinit var userService: UserService
    /**
     * Made non-cancelable in onCreate, so only showError or finishLogin close it.
     */
    private lateinit var dialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val app = application as MvpApp
        userService = UserService(app.dataManager, app.configService)
        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading))
        dialog.setCancelable(false)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.login)

        binding.btnLogin.setOnClickListener {
            val email = binding.edtEmail.text.toString()
            val password = binding.edtPassword.text.toString()
            if (email.isEmpty()) binding.edtEmail.error = getString(R.string.field_required)
            if (password.isEmpty()) binding.edtPassword.error = getString(R.string.field_required)
            // Both fields are checked before the request, so each empty field gets its own error;
            // the request starts only when both are filled, with login origin "1".
            if (email.isNotEmpty() && password.isNotEmpty()) login(mutableMapOf<String, Any?>("dsLogin" to email, "dsSenha" to password, "cdTipoLoginOrigem" to "1"))
        }
        binding.txtLoginForgot.setOnClickListener { startActivity(Intent(this, ForgotActivity::class.java)) }

        // Only the password extra starts the automatic login; the email, name and provider extras
        // may be absent and then go into the map as null values, and the origin falls back to "1"
        // as the form does.
        intent.getStringExtra(EXTRA_PASSWORD)?.let {
            login(mutableMapOf<String, Any?>(
                "dsLogin" to intent.getStringExtra(EXTRA_EMAIL),
                "dsSenha" to it,
                "cdTipoLoginOrigem" to (intent.getStringExtra(EXTRA_LOGIN_ORIGIN) ?: "1"),
                "dsNome" to intent.getStringExtra(EXTRA_NAME),
                "idProvedor" to intent.getStringExtra(EXTRA_PROVIDER_USER)
            ))
        }
    }

    private fun login(form: MutableMap<String, Any?>) {
        dialog.show()
        // Set here so both entry paths send the same origin code; the same mutable map is later
        // saved by setDataFormLogin, so the stored form holds this key too.
        form["cdTipoOrigem"] = "6"
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().login(form)).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                val login = response.body()?.body?.loginResponse?.loginResult
                // A missing result (no body or a missing nested field) and status "0" are both
                // errors; any other status counts as success. Without a backend message the
                // generic failure text is shown.
                if (login == null || login.status == "0") {
                    showError(login?.msg ?: getString(R.string.operation_failed))
                    return
                }
                (application as MvpApp).dataManager.setDataFormLogin(form)
                // Just before this call the accepted form, password included, is saved in
                // dataManager. login.id and the fixed type "comum" then go to UserService, and
                // finishLogin receives the ReturnModel it produces.
                userService.setLoginData(this@LoginActivity, login.id, "comum") { finishLogin(it) }
            }

            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e("sendLogin", t.message.toString())
                // The network error's own message is only logged; the user sees the generic
                // failure text.
                showError(getString(R.string.operation_failed))
            }
        })
    }

    private fun showError(msg: String) {
        dialog.dismiss()
        Utils.showBasicDialog(this, getString(R.string.attention), msg) {}
    }

    /** Like phone login: logged in, result 3 with "updateMenu" for the caller, main screen. */
    private fun finishLogin(returned: ReturnModel) {
        // On failure the screen stays open with the dialog dismissed; nothing is marked as logged
        // in.
        if (!returned.success) return showError(returned.message)
        dialog.dismiss()
        (application as MvpApp).dataManager.setLoggedIn()
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("updateMenu", true)
        // True only when the returned extra equals "showAuthorizations"; MainActivity then opens
        // the authorization screen.
        intent.putExtra("showAuthorizations", returned.extra == "showAuthorizations")
        // The result goes to the activity that started this one for a result; MainActivity reacts
        // to this code by refreshing its menu and payments. The same intent is also started, so a
        // MainActivity is opened as well before this screen finishes.
        setResult(Constants.RESULT_LOGIN_CODE, intent)
        startActivity(intent)
        finish()
    }

    companion object {
        const val EXTRA_EMAIL = "email"
        const val EXTRA_LOGIN_ORIGIN = "cdTipoLoginOrigem"
        const val EXTRA_PASSWORD = "password"
        const val EXTRA_PROVIDER_USER = "provider"
        const val EXTRA_NAME = "name"
    }
}
