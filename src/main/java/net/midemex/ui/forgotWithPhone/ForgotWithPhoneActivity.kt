/*
 * Starts a password reset by phone number. The country picker is tied to the phone field, limited
 * to the countries returned by the server and preset from configuration. A valid number opens the
 * confirmation screen for a result. When that screen returns RESULT_OK with a user id, the
 * change-password screen opens and this activity finishes. Validity has two sources, the picker's
 * own full-number check and the errorPhone flag set by the picker's listener, and both must pass.
 */
package net.midemex.ui.forgotWithPhone

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityForgotWithPhoneBinding
import net.midemex.model.CountryModel
import net.midemex.model.ReturnModel
import net.midemex.service.ConfigService
import net.midemex.service.UserService
import net.midemex.ui.changePassword.ChangePasswordActivity
import net.midemex.ui.forgotWithPhoneConfirmation.ForgotWithPhoneConfirmationActivity
import net.midemex.util.Constants
import net.midemex.util.Utils
import java.util.UUID

class ForgotWithPhoneActivity : AppCompatActivity(), ForgotWithPhoneMvpView {

    private lateinit var dialog: ProgressDialog
    private lateinit var binding: ActivityForgotWithPhoneBinding

    private lateinit var mPresenter: ForgotWithPhonePresenter<ForgotWithPhoneMvpView>
    private lateinit var dataManager: DataManager
    private lateinit var configService: ConfigService
    private lateinit var userService: UserService
    /**
     * Set by the validity listener registered in getCountryList. If that list never arrives, it
     * stays false, leaving only the picker's own check.
     */
    private var errorPhone = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotWithPhoneBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        dataManager = (application as MvpApp).dataManager
        configService = (application as MvpApp).configService
        userService = UserService(dataManager, configService)

        mPresenter = ForgotWithPhonePresenter(dataManager, configService)
        mPresenter.onAttach(this)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.title = getString(R.string.redefine_password)
        }

        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading))
        dialog.setCancelable(false)

        // Registering the field lets the picker validate the typed number against the selected
        // country.
        binding.dddCCP.registerCarrierNumberEditText(binding.edtPhone)
        getCountryList()

        // The fallback applies only when the config returns null. An empty configured value skips
        // the preset and keeps the picker's default.
        var pref = configService.getConfigWithName("lingua_padrao") ?: "55"

        if(pref != "") {
            binding.dddCCP.setDefaultCountryUsingNameCode(Utils.getCountryNameCode(pref))
            binding.dddCCP.resetToDefaultCountry()
        }

        binding.btnContinue.setOnClickListener { onContinue() }
    }

    private fun onContinue() {
        if (isFormValid()) {
            // The picker's country code string is converted to Int, e.g. "351" becomes 351, and
            // sent with the raw typed phone text.
            openPhoneConfirmation(binding.dddCCP.selectedCountryCode.toInt(), binding.edtPhone.text.toString())
        }
    }

    private fun isFormValid(): Boolean {
        if (errorPhone || !binding.dddCCP.isValidFullNumber) {
            binding.edtPhone.error = resources.getString(R.string.incorrect_format)
            return false
        }
        return true
    }

    private fun openPhoneConfirmation(ddi: Int, phone: String) {
        val intent = Intent(this, ForgotWithPhoneConfirmationActivity::class.java)
        intent.putExtra("ddi", ddi)
        intent.putExtra("phone", phone)

        // The request code lets onActivityResult recognise this result, and the user id comes back
        // only through that path.
        startActivityForResult(intent, Constants.REQUEST_PHONE_CONFIRMATION)
    }

    private fun openChangePasswordActivity(userId: UUID) {
        val intent = Intent(this, ChangePasswordActivity::class.java)
        intent.putExtra(ChangePasswordActivity.EXTRA_USER_ID, userId)

        startActivity(intent)
        finish()
    }



    private fun getCountryList() {
        userService.getCountryList(
            { result: ReturnModel ->
                if (result.dataList.isNotEmpty()) {
                    var countryCodes = ""
                    for (model in result.dataList) {
                        // Builds a comma-joined list with a trailing comma, e.g. two entries give
                        // "BR,PT,", which the picker takes as its preferred set.
                        countryCodes += "${(model as CountryModel).dsSigla},"
                    }
                    binding.dddCCP.setCountryPreference(countryCodes)
                    binding.dddCCP.resetToDefaultCountry()
                    // The listener is added only after a non-empty list arrives. It shows the
                    // error text only when the field holds something, so an empty field gets no
                    // error from it.
                    binding.dddCCP.setPhoneNumberValidityChangeListener {
                        errorPhone = !it
                        if (!it && binding.edtPhone.text.toString().isNotEmpty()) {
                            binding.edtPhone.error = resources.getString(R.string.incorrect_format)
                        }
                    }
                }
            }
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == Constants.REQUEST_PHONE_CONFIRMATION && resultCode == RESULT_OK && data != null) {
            // The cast requires the confirmation screen to have put a UUID under "userId". A
            // missing extra makes the cast throw.
            val userId = data.getSerializableExtra("userId") as UUID

            openChangePasswordActivity(userId)
        }
    }
}
