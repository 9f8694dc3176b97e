/*
 * Runs the screen where a user enters a code sent by SMS, first sending that code and then
 * checking it through one of two account validation services. onCreate reads the caller's extras
 * into fields and takes the auth model from config, and these values must be in place before the
 * first send. Under the PHONE model the code is sent to ddi plus phone and checked against the
 * user's UUID through AccountValidationServiceV2; any other model uses AccountValidationService
 * with the email. A non-cancelable progress dialog is shown before each call, and the response
 * handlers close it. After a successful check, LOGIN and REGISTER callers go back to a login
 * screen and all other callers go to MainActivity.
 */
package net.midemex.ui.userSmsValidation

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import java.util.UUID
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityUserSmsValidationBinding
import net.midemex.enums.AccountValidationType
import net.midemex.enums.SmsValidationInitiator
import net.midemex.enums.UserAuthModel
import net.midemex.model.ReturnModel
import net.midemex.service.AccountValidationService
import net.midemex.service.ConfigService
import net.midemex.service.accountValidationService.AccountValidationServiceV2
import net.midemex.ui.login.LoginActivity
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import net.midemex.ui.main.MainActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

/**
 * Service results come back through the UserSmsValidationMvpView callbacks that this activity
 * implements.
 */
class UserSmsValidationActivity : AppCompatActivity(), UserSmsValidationMvpView {

    /**
     * Shown by both service calls and dismissed only in the response handlers, so the screen stays
     * blocked until a result arrives.
     */
    private lateinit var dialog: ProgressDialog
    lateinit var binding: ActivityUserSmsValidationBinding
    private lateinit var mUserSmsValidationPresenter: UserSmsValidationPresenter<UserSmsValidationMvpView>
    /**
     * Built in onCreate, with configService passed in, and used only when authModel is the PHONE
     * type.
     */
    lateinit var accountValidationServiceV2: AccountValidationServiceV2
    lateinit var accountValidationService: AccountValidationService

    lateinit var configService: ConfigService

    /**
     * Set only from the initiator extra, then read by onCreate's branches, back navigation and
     * validateToken's success branch.
     */
    private lateinit var initiator: SmsValidationInitiator

    /**
     * Holds the UUID extra as a string, and validateToken parses it back into a UUID for the PHONE
     * check.
     */
    var userId: String = ""
    var email: String = ""
    var loginOrigin: String = ""
    var password: String = ""
    var providerUserId: String = ""
    var name: String = ""
    /**
     * Stays -1 unless the caller passes EXTRA_DDI.
     */
    var ddi:Int = -1
    var phone: String = ""

    /**
     * Compared against UserAuthModel types to pick the styling, whether a code is sent on open,
     * the service used and the minimum code length.
     */
    var authModel: String = "v1"

    /**
     * These extra keys are read in onCreate, and openLoginActivity writes the same keys into the
     * intent for the next login screen.
     */
    companion object {
        const val EXTRA_INITIATOR = "initiator"
        const val EXTRA_USER_ID = "userId"
        const val EXTRA_DDI = "ddi"
        const val EXTRA_PHONE = "phone"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_LOGIN_ORIGIN = "cdTipoLoginOrigem"
        const val EXTRA_PASSWORD = "password"
        const val EXTRA_PROVIDER_USER = "provider"
        const val EXTRA_NAME = "name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserSmsValidationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitleColor(getColor(android.R.color.black))
        }

        val dataManager = (application as MvpApp).dataManager
        configService = (application as MvpApp).configService

        accountValidationService = AccountValidationService()
        accountValidationServiceV2 = AccountValidationServiceV2(configService)
        mUserSmsValidationPresenter = UserSmsValidationPresenter(dataManager)
        mUserSmsValidationPresenter.onAttach(this)

        dialog = ProgressDialog(this@UserSmsValidationActivity)
        dialog.setCancelable(false)

        // The initiator, userId, ddi and phone extras are read only if present, and the five
        // string extras fall back to "" when missing.
        intent.extras?.apply {
            if(containsKey(EXTRA_INITIATOR)) {
                // From API 33 the typed getSerializable is used, and older versions use the
                // untyped call with a cast.
                initiator = when {
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) -> getSerializable(EXTRA_INITIATOR, SmsValidationInitiator::class.java)!!
                    else -> {
                        @Suppress("UNCHECKED_CAST", "DEPRECATION")
                        getSerializable(EXTRA_INITIATOR) as SmsValidationInitiator
                    }
                }

            }
            if(containsKey(EXTRA_USER_ID)) {
                // The caller must put a UUID here, because the value is cast to UUID.
                val userIdUUID = getSerializable(EXTRA_USER_ID) as UUID
                userId = userIdUUID.toString()
            }
            if(containsKey(EXTRA_DDI)) {
                ddi = getInt(EXTRA_DDI)
            }
            if(containsKey(EXTRA_PHONE)) {
                phone = getString(EXTRA_PHONE, "")
            }
            email = getString(EXTRA_EMAIL, "")
            loginOrigin = getString(EXTRA_LOGIN_ORIGIN, "")
            name = getString(EXTRA_NAME, "")
            password = getString(EXTRA_PASSWORD, "")
            providerUserId = getString(EXTRA_PROVIDER_USER, "")
        }

        // authModel defaults to "v1", the EMAIL model, when the config is absent.
        configService.getConfigWithName("modelo_auth_usuario")?.let {
            authModel = it
        }

        // The dark background and white toolbar and input colors apply only when a LOGIN or
        // REGISTER caller runs under the EMAIL model.
        if(initiator == SmsValidationInitiator.LOGIN || initiator == SmsValidationInitiator.REGISTER) {
            if(authModel == UserAuthModel.EMAIL.type) {
                binding.main.background = AppCompatResources.getDrawable(this, R.drawable.bg_home)
                setTheme(R.style.AppTheme_NoActionBar_Dark)
                binding.appbar.setBackgroundColor(Color.TRANSPARENT)
                binding.toolbar.setBackgroundColor(Color.TRANSPARENT)
                binding.toolbar.setTitleTextColor(Color.WHITE)
                binding.toolbar.navigationIcon?.setTint(Color.WHITE)
                val outValue = TypedValue()
                binding.toolbar.context.theme.resolveAttribute(android.R.attr.colorControlNormal, outValue, true)
                binding.toolbar.overflowIcon?.setTint(Color.WHITE)
                if (supportActionBar != null) {
                    setTitleColor(getColor(android.R.color.white))
                }
                binding.textView5.setTextColor(Color.WHITE)
                binding.edtCode.setTextColor(Color.WHITE)
                binding.edtCode.setHintTextColor(Color.WHITE)
                binding.edtCode.background?.setTint(Color.WHITE)
                binding.edtCode.compoundDrawables.forEach {
                    it?.setTint(Color.WHITE)
                }
            }
        }

        // Decides whether a code is sent when the screen opens: always under EMAIL, under PHONE
        // only for LOGIN, and under any other model only when resend is tapped. For example, PHONE
        // with REGISTER waits for btnResend.
        when (authModel) {
            UserAuthModel.EMAIL.type -> {
                sendValidationToken()
            }
            UserAuthModel.PHONE.type -> {
                if (initiator == SmsValidationInitiator.LOGIN) {
                    sendValidationToken()
                }
            }
            else -> {}
        }

        binding.btnResend.setOnClickListener {
            sendValidationToken()
        }

        // Only a minimum length is checked: 4 characters under PHONE and 6 otherwise. For example,
        // "12345" passes under PHONE but gets the required-field error under EMAIL.
        binding.btnConfirm.setOnClickListener {
            if(authModel == UserAuthModel.PHONE.type) {
                if (binding.edtCode.text.length < 4) {
                    binding.edtCode.error = getString(R.string.field_required)
                } else {
                    validateToken()
                }
            }else {
                if (binding.edtCode.text.length < 6) {
                    binding.edtCode.error = getString(R.string.field_required)
                } else {
                    validateToken()
                }
            }
        }

        binding.edtCode.requestFocus()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Only PROFILE callers get code 59, set before the back dispatch finishes the activity.
        if(initiator == SmsValidationInitiator.PROFILE) {
            // result code read by the profile screen
            setResult(Constants.RESULT_PHONE_CONFIRMATION_CANCELLED)
        }
        // The back dispatcher closes the screen after any result has been set.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Both branches pass the same callback, which shows a toast on success or an error dialog on
     * failure, and both close the progress dialog.
     */
    private fun sendValidationToken() {
        dialog.setMessage(getString(R.string.loading))
        dialog.show()

        val action: (ReturnModel) -> Unit = {
            if(it.success) successResponse(it.message) else errorResponse(it.message)
        }
        when (authModel) {
            UserAuthModel.PHONE.type -> {
                // The number is the ddi digits followed by phone, so ddi 1 and phone "5550100"
                // give "15550100".
                accountValidationServiceV2.sendValidationToken(this, userId, ddi.toString() + phone, AccountValidationType.SMS.type, action)
            }
            else -> {
                accountValidationService.sendValidationToken(this, email, AccountValidationType.SMS, action)
            }
        }
    }

    private fun validateToken() {
        dialog.setMessage(getString(R.string.loading))
        dialog.show()

        // A failure is checked first, so a failed check never leaves the screen. After a success,
        // the initiator decides between the login screen and MainActivity, which receives the
        // service message.
        val action: (ReturnModel) -> Unit = {
            when {
                !it.success -> {
                    errorResponse(it.message)
                }
                initiator == SmsValidationInitiator.LOGIN || initiator == SmsValidationInitiator.REGISTER -> {
                    openLoginActivity()
                }
                else -> {
                    openMainActivity(it.message)
                }
            }
        }

        when (authModel) {
            UserAuthModel.PHONE.type -> {
                // Under PHONE the check is keyed by the user's UUID, while the other branch uses
                // the email.
                val uuidUserId = UUID.fromString(userId)
                accountValidationServiceV2.validateAccountToken(this, uuidUserId, binding.edtCode.text.toString(), AccountValidationType.SMS.type, action)
            }
            else -> {
                accountValidationService.validateAccountToken(this, email, binding.edtCode.text.toString(), AccountValidationType.SMS, action)
            }
        }
    }

    /**
     * The message shows as a toast while a separate thread waits 1000 ms. It then starts
     * MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing MainActivity in the task is
     * reused and the activities above it are removed, and this screen finishes.
     */
    override fun openMainActivity(msg: String) {
        dialog.dismiss()

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

        object : Thread() {
            override fun run() {
                try {
                    sleep(1000)
                    val intent = Intent(this@UserSmsValidationActivity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * PHONE sends only ddi, phone and password to LoginWithPhoneActivity. The early return keeps
     * the email-based LoginActivity path from also running.
     */
    override fun openLoginActivity() {
        if(authModel == UserAuthModel.PHONE.type) {
            val intent = Intent(this@UserSmsValidationActivity, LoginWithPhoneActivity::class.java)
            intent.apply {
                putExtra(EXTRA_DDI, ddi)
                putExtra(EXTRA_PHONE, phone)
                putExtra(EXTRA_PASSWORD, password)
            }
            startActivity(intent)
            finish()
            return
        }

        // The email path forwards every credential extra that was read in onCreate, with "" for
        // any that the caller did not provide.
        val intent = Intent(this@UserSmsValidationActivity, LoginActivity::class.java)
        intent.apply {
            putExtra(EXTRA_EMAIL, email)
            putExtra(EXTRA_LOGIN_ORIGIN, loginOrigin)
            putExtra(EXTRA_NAME, name)
            putExtra(EXTRA_PASSWORD, password)
            putExtra(EXTRA_PROVIDER_USER, providerUserId)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Only the progress dialog is closed, so the user stays on this screen and can retry or
     * resend.
     */
    override fun errorResponse(msg: String) {
        dialog.dismiss()
        Utils.showBasicDialog(this@UserSmsValidationActivity, getString(R.string.attention), msg, {})
    }

    /**
     * Used only by sendValidationToken's callback, and shows the service message as a long toast.
     */
    override fun successResponse(msg: String) {
        dialog.dismiss()
        Toast.makeText(this@UserSmsValidationActivity, msg, Toast.LENGTH_LONG).show()
    }
}
