/*
 * Registers a new account. It collects name, phone with country code, optional email and password,
 * checks them locally, and hands a field map to RegisterV2Presenter. onCreate reads remote config
 * for the default country, hiding the email field and the terms link, fills fields from launch
 * extras, and loads the allowed country list in the background. The presenter answers through the
 * view callbacks. openConfirmActivity moves on to SMS validation, openMainActivity returns a login
 * result, and errorRegister reports failures. Each of these callbacks dismisses the progress
 * dialog that sendRegister shows.
 */
package net.midemex.ui.registerV2

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityRegisterV2Binding
import net.midemex.enums.SmsValidationInitiator
import net.midemex.model.CountryModel
import net.midemex.service.ConfigService
import net.midemex.service.UserService
import net.midemex.ui.userSmsValidation.UserSmsValidationActivity
import net.midemex.util.Constants
import net.midemex.util.Utils
import java.util.UUID

class RegisterV2Activity : AppCompatActivity(),
    RegisterV2MvpView {
    lateinit var binding: ActivityRegisterV2Binding

    private lateinit var dataManager: DataManager
    private lateinit var mRegisterV2Presenter: RegisterV2Presenter<RegisterV2MvpView>
    private lateinit var userService: UserService
    private lateinit var configService: ConfigService
    private lateinit var dialog: ProgressDialog
    /**
     * Written by the country picker's validity listener, true while the typed number is invalid
     * for the chosen country, and checked again in isValidForm.
     */
    var errorPhone = false
    /**
     * When true, the email field is hidden and isValidForm skips it, so the email text is sent as
     * it stands.
     */
    var hideEmail = false
    var extraPassword : String = ""
    /**
     * -1 means no country code was passed in; getCountryList applies it only when it is above -1.
     */
    var extraDDI : Int = -1
    var extraPhone : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterV2Binding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        dataManager = (application as MvpApp).dataManager
        configService = (application as MvpApp).configService
        userService = UserService(dataManager, configService)
        // Linking the phone field lets the picker judge the full number, which isValidFullNumber
        // and the validity listener rely on.
        binding.dddCCP.registerCarrierNumberEditText(binding.edtRegisterMobilePhone)

        var language = configService.getConfigWithName("lingua_padrao")
        // A missing config falls back to "55"; an empty value skips the default-country setup
        // further down.
        language = if (language == null) "55" else language
        var termsLink = "https://portal.company.example/portal/termosuso?cf=372"
        hideEmail = false;

        var configHideEmail = configService.getConfigWithName("ocultar_email_registro")
        if(configHideEmail != null)
        {
            // Kotlin's toBoolean gives true only for "true" in any letter case, so any other text
            // leaves the email field visible.
            this.hideEmail = configHideEmail.toBoolean()
        }

        if(hideEmail) {
            binding.edtRegisterEmail.visibility = View.GONE
        }

        var configTerms = configService.getConfigWithName("link_termos_de_uso")
        if (configTerms != null) {
            termsLink = configTerms
        }
        // The link is formatted into the advisory text, and tapping that text opens the same link.
        binding.txtRegisterAdvise.text =
            resources.getText(R.string.advise_register, termsLink)

        if (language != "") {
            binding.dddCCP.setDefaultCountryUsingNameCode(Utils.getCountryNameCode(language))
            binding.dddCCP.resetToDefaultCountry()
        }

        // The country list is fetched on an IO coroutine; its callback then limits and resets the
        // picker.
        CoroutineScope(Dispatchers.IO).launch {
            getCountryList()
        }

        setSupportActionBar(binding.toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.title = getString(R.string.register)
        }

        val extras = intent.extras
        if (extras != null) {
            // Bundle.getInt returns 0 when this key is absent.
            extraDDI = extras.getInt(EXTRA_DDI)
            extraPhone = extras.getString(EXTRA_PHONE).toString()
            extraPassword = extras.getString(EXTRA_PASSWORD).toString()

            binding.edtRegisterMobilePhone.setText(extraPhone)
            binding.edtRegisterPassword.setText(extraPassword)
        }

        dataManager = (application as MvpApp).dataManager
        mRegisterV2Presenter = RegisterV2Presenter(dataManager, configService)
        mRegisterV2Presenter.onAttach(this)
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)

        binding.btnRegister.setOnClickListener {
            verifyFields()
        }

        binding.txtRegisterAdvise.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(termsLink))
            startActivity(intent)
        }

        // Only the key-up of Enter submits, so one press sends the form once; returning false lets
        // every other key keep its default handling.
        binding.edtRegisterPassword.setOnKeyListener(OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    verifyFields()
                    return@OnKeyListener true
                }
            }
            false
        })
    }

    private fun verifyFields() {
        // The terms box is checked only after field validation passes, so field errors appear
        // first even when the box is unticked.
        if (isValidForm()) {
            val name = binding.edtRegisterName.text.toString()
            val ddi = binding.dddCCP.selectedCountryCode
            val mobilePhone = binding.edtRegisterMobilePhone.text.toString()
            val email = binding.edtRegisterEmail.text.toString()
            val password = binding.edtRegisterPassword.text.toString()
            if (binding.chkTerms.isChecked) {
                // selectedCountryCode is the picker's digit string, turned into an Int for the
                // request body.
                sendRegister(name, ddi.toInt(), mobilePhone, email, password)
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.to_continue_accept_termos_of_use),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun getCountryList() {
        userService.getCountryList {
            if (it.dataList.isNotEmpty()) {
                var countryList = ""
                for (item in it.dataList) {
                    // Joins the country abbreviations with commas and leaves a trailing comma,
                    // e.g. entries "AA" and "BB" give "AA,BB,".
                    countryList += (item as CountryModel).dsSigla + ","
                }
                binding.dddCCP.setCountryPreference(countryList)
                // Resetting after setting preferences applies the default country chosen in
                // onCreate again.
                binding.dddCCP.resetToDefaultCountry()
                binding.dddCCP.setPhoneNumberValidityChangeListener {
                    // The picker's validity flag is inverted into errorPhone. The inline error
                    // appears only when the field has text, but errorPhone is set either way.
                    errorPhone = if (!it) {
                        if (binding.edtRegisterMobilePhone.text.toString().isNotEmpty()) {
                            binding.edtRegisterMobilePhone.error =
                                resources.getString(R.string.incorrect_format)
                        }
                        true
                    } else {
                        false
                    }
                }
            }
            // Runs even when the list is empty, so a passed-in country code replaces the default
            // once loading ends.
            if(extraDDI > -1) {
                binding.dddCCP.setCountryForPhoneCode(extraDDI)
            }
        }
    }

    private fun sendRegister(name: String, ddi: Int, phone: String, email: String, pass: String) {
        dialog.setMessage(getString(R.string.loading))
        dialog.show()
        // These keys name the request fields the presenter sends.
        var body = mutableMapOf<String, Any>(
            "name" to name,
            "ddi" to ddi,
            "phone" to phone,
            "email" to email,
            "password" to pass
        )
        mRegisterV2Presenter.sendRegister(body)
    }

    /**
     * Hands the new user's id, country code, phone and password to SMS validation with REGISTER as
     * initiator, then finishes so that back does not return to the form.
     */
    override fun openConfirmActivity(userId: UUID, ddi: Int, phone: String, pass: String) {
        dialog.dismiss()
        val i = Intent(this, UserSmsValidationActivity::class.java)
        i.putExtra("initiator", SmsValidationInitiator.REGISTER)
        i.putExtra("userId", userId)
        i.putExtra("ddi", ddi)
        i.putExtra("phone", phone)
        i.putExtra("password", pass)
        startActivity(i)
        finish()
    }

    override fun errorRegister(msg: String) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // The key "operation_failed" becomes a localized toast; any other message is shown word
        // for word in a dialog.
        if (msg == "operation_failed") {
            Toast.makeText(this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show()
        } else {
            val title = getString(R.string.attention)
            Utils.showBasicDialog(this, title, msg) {}
        }
    }

    override fun successResponse(msg: String) {
        TODO("Not yet implemented")
    }

    /**
     * Sends RESULT_LOGIN_CODE back to the caller with the updateMenu and showAuthorizations flags
     * instead of opening a new screen.
     */
    override fun openMainActivity(showAuthorizations: Boolean) {
        dialog.dismiss()
        val intent = Intent()
        intent.putExtra("updateMenu", true)
        intent.putExtra("showAuthorizations", showAuthorizations)
        setResult(Constants.RESULT_LOGIN_CODE, intent)
        finish()
    }

    /**
     * Every check runs even after one fails, so all field errors show at once. A phone field that
     * fails both the empty check and the format check ends up showing the format error.
     */
    private fun isValidForm(): Boolean {
        var isValid = true

        if (!hideEmail && (binding.edtRegisterEmail.text.toString().isEmpty() || !Utils.isEmailValid(binding.edtRegisterEmail.text.toString()))) {
            binding.edtRegisterEmail.error = getString(R.string.field_required)

            isValid = false
        }
        if (binding.edtRegisterPassword.text.toString().isEmpty()) {
            binding.edtRegisterPassword.error = getString(R.string.field_required)

            isValid = false
        }
        if (binding.edtRegisterName.text.toString().isEmpty()) {
            binding.edtRegisterName.error = getString(R.string.field_required)

            isValid = false
        }
        if (binding.edtRegisterMobilePhone.text.toString().isEmpty()) {
            binding.edtRegisterMobilePhone.error = getString(R.string.field_required)

            isValid = false
        }
        if (errorPhone || !binding.dddCCP.isValidFullNumber) {
            binding.edtRegisterMobilePhone.error = resources.getString(R.string.incorrect_format)
            isValid = false
        }
        return isValid
    }

    /**
     * Routes the toolbar arrow through the back dispatcher, so it acts like the system back
     * action.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    companion object {
        /**
         * Keys that onCreate reads to prefill the phone, country code and password.
         */
        const val EXTRA_PHONE: String = "phone"
        const val EXTRA_DDI = "ddi"
        const val EXTRA_PASSWORD = "pass"
    }
}
