/*
 * Runs the phone confirmation step of password recovery: it sends a code to the phone passed in
 * the launch extras, lets the user resend that code, and checks the code the user types. Sending
 * and checking both go through the presenter, which reports back through a ReturnModel callback.
 * The shared progress dialog is shown before each request and cancelled in its callback. When the
 * code is accepted, the screen returns RESULT_OK with the user id under "userId" and finishes.
 */
package net.midemex.ui.forgotWithPhoneConfirmation

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityForgotWithPhoneConfirmationBinding
import net.midemex.service.ConfigService
import net.midemex.service.UserService
import java.util.UUID

class ForgotWithPhoneConfirmationActivity : AppCompatActivity(), ForgotWithPhoneConfirmationMvpView {

    private lateinit var binding: ActivityForgotWithPhoneConfirmationBinding
    private lateinit var dataManager: DataManager
    private lateinit var configService: ConfigService
    private lateinit var userService: UserService
    /**
     * Stays -1 when the extra is missing, and phone stays empty; sendCode then receives these
     * defaults unchanged.
     */
    private var ddi: Int = -1
    private var phone: String = ""
    private lateinit var mPresenter: ForgotWithPhoneConfirmationPresenter<ForgotWithPhoneConfirmationMvpView>
    lateinit var dialog: ProgressDialog

    companion object {
        const val EXTRA_DDI = "ddi"
        const val EXTRA_PHONE = "phone"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotWithPhoneConfirmationBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        dataManager = (application as MvpApp).dataManager
        configService = (application as MvpApp).configService
        userService = UserService(dataManager, configService)
        mPresenter = ForgotWithPhoneConfirmationPresenter(dataManager, configService)
        // The presenter is attached before onResend runs at the end of onCreate, so the first
        // request already has a view to report to.
        mPresenter.onAttach(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.phone_validation)
        }

        // The dialog must be built before any call to onResend or any click, because both call
        // show on this lateinit field.
        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading))
        dialog.setCancelable(false)

        // With no extras at all, ddi and phone keep their defaults.
        intent.extras?.let {
            if (it.containsKey(EXTRA_DDI)) {
                ddi = it.getInt(EXTRA_DDI)
            }
            if (it.containsKey(EXTRA_PHONE)) {
                phone = it.getString(EXTRA_PHONE, "")
            }
        }

        binding.btnResend.let {
            it.setOnClickListener {
                onResend()
            }
        }

        binding.btnConfirm.let {
            it.setOnClickListener {
                val code = binding.edtCode.text.toString()

                // An empty code only sets the field error and sends no request; a non-empty code
                // clears any earlier error.
                if (code.isEmpty()) {
                    binding.edtCode.error = getString(R.string.field_required)
                    return@setOnClickListener
                } else {
                    binding.edtCode.error = null
                }

                dialog.show()
                mPresenter.validateCode(code) {
                    dialog.cancel()
                    // Only an explicit true counts as accepted.
                    if (it.success == true) {
                        setResult(RESULT_OK, Intent().apply {
                            // The id comes back as a string in data and is parsed into a UUID here
                            // for the calling screen.
                            putExtra("userId", UUID.fromString(it.data))
                        })
                        finish()
                    } else {
                        Toast.makeText(this, failureMessage(it.message), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        // The first code is sent as soon as the screen opens, so the resend button is needed only
        // for later attempts.
        onResend()
    }

    private fun onResend() {
        dialog.show()
        mPresenter.sendCode(ddi, phone) {
            dialog.cancel()
            val message = if (it.success) getString(R.string.operation_success) else failureMessage(it.message)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * "operation_failed" is the marker both callbacks use for local failures, and it is swapped
     * for the localized string. Any other text, such as a server msg, is shown as it is.
     */
    private fun failureMessage(message: String) =
        if (message == "operation_failed") getString(R.string.operation_failed) else message

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is handled like a back press.
        onBackPressedDispatcher.onBackPressed()
        return super.onSupportNavigateUp()
    }
}
