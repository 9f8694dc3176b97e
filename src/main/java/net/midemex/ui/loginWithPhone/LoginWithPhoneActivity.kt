/*
 * Logs a user in by phone number in two steps. In validate mode only the phone is shown, and
 * onContinue checks the form and asks the presenter whether the account exists; success switches
 * to login mode, reveals the password and sends the credentials on the next press. The presenter
 * reports back through the overridden view methods, which open registration, SMS confirmation or
 * the main screen, or show errors. currentMode, errorPhone and the shared progress dialog carry
 * state between these calls. A launch intent carrying EXTRA_PASSWORD skips the form and logs in at
 * once.
 */
package net.midemex.ui.loginWithPhone

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.UUID
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityLoginWithPhoneBinding
import net.midemex.enums.SmsValidationInitiator
import net.midemex.model.CountryModel
import net.midemex.model.GenericModel
import net.midemex.service.UserService
import net.midemex.ui.forgotWithPhone.ForgotWithPhoneActivity
import net.midemex.ui.main.MainActivity
import net.midemex.ui.registerV2.RegisterV2Activity
import net.midemex.ui.userSmsValidation.UserSmsValidationActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

class LoginWithPhoneActivity : AppCompatActivity(), LoginWithPhoneMvpView {
    /**
     * Read by onContinue and isFormValid to pick which request to send and whether a password is
     * required.
     */
    private var currentMode = MODE_VALIDATE
    private lateinit var userService: UserService
    /**
     * Set only by the validity listener in getCountryList, so it stays false until a non-empty
     * country list arrives.
     */
    private var errorPhone = false
    lateinit var binding: ActivityLoginWithPhoneBinding
    /**
     * One dialog shared by every request; it is dismissed or cancelled by the validate callback,
     * errorResponse, askRegister and openConfirmationActivity.
     */
    private lateinit var dialog: ProgressDialog
    private lateinit var mPresenter: LoginWithPhonePresenter<LoginWithPhoneMvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginWithPhoneBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        userService = UserService((application as MvpApp).dataManager, (application as MvpApp).configService)

        mPresenter = LoginWithPhonePresenter((application as MvpApp).dataManager, (application as MvpApp).configService)
        mPresenter.onAttach(this)

        dialog = ProgressDialog(this)
        dialog.setMessage(this.getString(R.string.loading))
        dialog.setCancelable(false)

        // Binding the edit text lets the picker judge the typed number for isValidFullNumber and
        // its validity listener.
        binding.dddCCP.registerCarrierNumberEditText(binding.edtPhone)
        getCountryList()
        // A missing extra defaults to true, so the Up button shows unless a caller passes false.
        val canGoBack: Boolean = intent.getBooleanExtra("canGoBack", true)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(canGoBack)
            it.setHomeButtonEnabled(canGoBack)
            it.setTitle(R.string.login)
        }

        // String.toBoolean is true only for "true" in any case, so any other value hides the
        // anonymous option, while an absent config leaves it visible.
        val enableAnonymousLogin: String? = (application as MvpApp).configService.getConfigWithName("mostrar_login_anonimo")
        enableAnonymousLogin?.let {
            val anon = it.toBoolean()
            if (!anon) {
                binding.txtLoginAnonymous.visibility = View.INVISIBLE
            }
        }

        // With a password extra the else branch never runs, so no listeners are attached and
        // updateMode is not called.
        if (intent.extras!= null && intent.extras!!.containsKey(EXTRA_PASSWORD)){
            // A missing DDI becomes 0, and a missing string extra becomes the text "null" through
            // toString on null.
            requestLogin(intent.getIntExtra(EXTRA_DDI,0), intent.getStringExtra(EXTRA_PHONE).toString(),intent.getStringExtra(EXTRA_PASSWORD).toString())
        } else {
            // Any config value replaces this default, and an empty one leaves the picker's country
            // unchanged.
            var defaultCountry = "55"
            (application as MvpApp).configService.getConfigWithName("lingua_padrao")?.let {
                defaultCountry = it
            }
            if (defaultCountry != ""){
                binding.dddCCP.setDefaultCountryUsingNameCode(Utils.getCountryNameCode(defaultCountry))
                binding.dddCCP.resetToDefaultCountry()
            }

            binding.txtLoginAnonymous.setOnClickListener {
                loginAnonymous()
            }

            binding.btnContinue.setOnClickListener {
                onContinue()
            }

            binding.txtLoginRegister.setOnClickListener {
                // Passes the configured default code, not the country currently selected in the
                // picker.
                openRegisterActivity(defaultCountry.toInt(), "", "")
            }

            binding.txtLoginForgot.setOnClickListener {
                openForgotActivity()
            }
            // Enter key (66) released in the password field submits the form
            binding.edtPassword.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                    onContinue()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
            // Starting in validate mode hides the password field.
            updateMode(MODE_VALIDATE)
        }
    }

    private fun updateMode(mode: Int) {
        when (mode) {
            MODE_VALIDATE -> {
                binding.edtPassword.visibility = View.GONE
            }
            MODE_LOGIN -> {
                binding.edtPassword.visibility = View.VISIBLE
            }

        }
        // Values other than the two modes change no visibility but are still stored.
        currentMode = mode
    }

    private fun onContinue() {
        // An invalid form only shows field errors and sends nothing.
        if (isFormValid()) {
            val ddi = binding.dddCCP.selectedCountryCode.toInt()
            val phone = binding.edtPhone.text.toString()
            if (currentMode == MODE_LOGIN) {
                requestLogin(ddi, phone, binding.edtPassword.text.toString())
            } else {
                requestValidateAccount(ddi, phone)
            }
        }
    }

    private fun isFormValid(): Boolean {
        var valid = true
        // A phone error still lets the password check run, so both fields can show errors at once.
        if (errorPhone || !binding.dddCCP.isValidFullNumber) {
            binding.edtPhone.error = resources.getString(R.string.incorrect_format)
            valid = false
        }
        if (currentMode == MODE_LOGIN && binding.edtPassword.text.toString().isEmpty()) {
            binding.edtPassword.error = getString(R.string.field_required)
            // Returns at once because a missing password alone makes the form invalid.
            return false
        }
        return valid
    }

    private fun requestValidateAccount(ddi:Int, phone: String){
        dialog.show()
        mPresenter.validateAccount(ddi, phone){
            dialog.dismiss()
            if (it.success) {
                // The user must press continue again to send the now visible password.
                updateMode(MODE_LOGIN)
            } else if (it.data == "not_found") {
                // Offers registration with an empty password, since none has been typed yet.
                askRegister(ddi, phone, "")
            } else {
                val msg: String = getString(R.string.operation_failed)
                val title: String = getString(R.string.attention)
                Utils.showBasicDialog(this, title, msg){  }
            }
        }
    }
    /**
     * The outcome is not handled here; nothing in this method dismisses the dialog.
     */
    private fun requestLogin(ddi:Int, phone: String, password: String) {
        dialog.show()
        // The DDI is sent as a string, e.g. 351 becomes "351".
        val dataMap: MutableMap<String, Any> = mutableMapOf(
            "ddi" to ddi.toString(),
            "password" to password,
            "phone" to phone
        )
        mPresenter.startLogin(dataMap)
    }

    private fun getCountryList() {
        userService.getCountryList { returned ->
            if (returned.dataList.isNotEmpty()) {
                var countryUsing = ""
                for (i in returned.dataList){
                    // Builds a comma list with a trailing comma, e.g. codes AA and BB give
                    // "AA,BB,".
                    countryUsing += (i as CountryModel).dsSigla+","
                }
                binding.dddCCP.setCountryPreference(countryUsing)
                // Reset after setting the preference so the picker shows its default country
                // again.
                binding.dddCCP.resetToDefaultCountry()
                // Registered only for a non-empty list, so with an empty list errorPhone never
                // changes.
                binding.dddCCP.setPhoneNumberValidityChangeListener { isValidNumber ->
                    errorPhone = !isValidNumber
                    if (!isValidNumber && binding.edtPhone.text.toString().isNotEmpty()) {
                        binding.edtPhone.error = resources.getString(R.string.incorrect_format)
                    }
                }
            }
        }
    }

    override fun askRegister(ddi:Int, phone: String, password: String) {
        dialog.cancel()
        val title = getString(R.string.attention)
        val msg = getString(R.string.account_not_found_register_question)
        // The second action is empty, so declining just closes the dialog and keeps the user here.
        Utils.showConfirmDialog(this, title, msg,
        {
            openRegisterActivity(ddi, phone, password)
        },
        {
        })
    }

    override fun openRegisterActivity(ddi:Int, phone: String, password: String) {
        val intent = Intent(this, RegisterV2Activity::class.java)
        intent.putExtra("ddi", ddi)
        intent.putExtra("phone", phone)
        intent.putExtra("pass", password)
        startActivity(intent)
    }

    override fun openForgotActivity() {
        val intent = Intent(this, ForgotWithPhoneActivity::class.java)
        startActivity(intent)
    }

    /**
     * The result is set before finish so a caller expecting one gets RESULT_LOGIN_CODE along with
     * the same intent used to start MainActivity.
     */
    override fun openMainActivity(showAuthorizations:Boolean){
        val intet = Intent(this, MainActivity::class.java)
        intet.putExtra("updateMenu", true)
        intet.putExtra("showAuthorizations", showAuthorizations)
        setResult(Constants.RESULT_LOGIN_CODE, intet)
        startActivity(intet)
        finish()
    }

    /**
     * Passes the login credentials on with the LOGIN initiator so the SMS screen has what it needs
     * after confirmation.
     */
    override fun openConfirmationActivity(userId: UUID, ddi:Int, phone: String, pass: String) {
        dialog.cancel()
        val intent = Intent(this, UserSmsValidationActivity::class.java)
        intent.putExtra("initiator", SmsValidationInitiator.LOGIN)
        intent.putExtra("userId", userId)
        intent.putExtra("ddi", ddi)
        intent.putExtra("phone", phone)
        intent.putExtra("password", pass)
        startActivity(intent)
    }

    override fun openSmsConfirmationActivity(data: Map<String, Any>) {
        TODO("Not yet implemented")
    }

    /**
     * The keys "operation_failed" and "not_found" map to localized toasts; any other message is
     * shown as given in a dialog.
     */
    override fun errorResponse(msg: String) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        if (msg == "operation_failed") {
            Toast.makeText(this, getString(R.string.operation_failed), Toast.LENGTH_SHORT).show()
        } else if (msg == "not_found") {
            Toast.makeText(this, getString(R.string.phone_or_password_are_invalid), Toast.LENGTH_SHORT).show()
        } else {
            val title: String = getString(R.string.attention)
            Utils.showBasicDialog(this, title, msg){  }
        }
    }

    /**
     * Connects to chat with the jabber id and idTemp as text, then stores the login data, handing
     * the presenter to the OnLoginSuccess wrapper.
     */
    override fun onLoginSuccess(id: UUID, idTemp: Int, jabberId: String) {
        userService.connectXmpp(this, "$jabberId@chat.example/7.94", idTemp.toString())
        userService.setLoginDataV2(this, id, idTemp, "comum", OnLoginSuccess(mPresenter))
    }
    private fun loginAnonymous() {
        // The device's ANDROID_ID is sent as cdUI; the other fields are fixed values with empty
        // email and phone.
        val cdUI = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Resets the message because the one shared dialog is reused for every request.
        dialog.setMessage(getString(R.string.loading))
        dialog.show()
        val loginData: MutableMap<String, Any?> = mutableMapOf()
        loginData["cdTipoOrigem"] = "6"
        loginData["cdTipoLoginOrigem"] = 4
        loginData["cdUI"] = cdUI
        loginData["dsEmail"] = ""
        loginData["nrTelefone"] = ""
        loginData["cdFilial"] = "372"
        loginData["cdApp"] = "YOUR_APP_ID"
        val envelope = GenericModel().loginAnonimo(loginData)
        mPresenter.sendAnonymousLogin(this, envelope)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Dispatching back first closes this screen before the default Up handling runs.
        onBackPressedDispatcher.onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The EXTRA keys are read in onCreate, where the presence of EXTRA_PASSWORD alone triggers the
     * automatic login.
     */
    companion object{
        private const val MODE_VALIDATE = 0
        private const val MODE_LOGIN = 1
        const val EXTRA_DDI = "ddi"
        const val EXTRA_PHONE = "phone"
        const val EXTRA_PASSWORD = "password"
    }
}
