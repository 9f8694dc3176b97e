/*
 * Confirms the account of an email address with a code. The resend button asks
 * AccountValidationService for a new email code, and the confirm button checks the typed one. Both
 * show the blocking progress dialog and end in answered, which hides it and shows a toast on
 * success or a dialog on failure. A confirmed code reopens LoginActivity and closes this screen.
 */
package net.midemex.ui.confirmation

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import net.midemex.R
import net.midemex.databinding.ActivityConfirmationBinding
import net.midemex.enums.AccountValidationType
import net.midemex.model.ReturnModel
import net.midemex.service.AccountValidationService
import net.midemex.ui.login.LoginActivity
import net.midemex.util.Utils

/**
 * Opened by ForgotActivity when the account of the extra "email" is not confirmed yet: the user
 * types the code sent to that email; once confirmed, back to the login to ask again.
 */
class ConfirmationActivity : AppCompatActivity() {
    private lateinit var binding: ActivityConfirmationBinding
    private lateinit var dialog: ProgressDialog
    private val service = AccountValidationService()
    private var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Not cancelable, so the user cannot dismiss it while a request runs; only answered
        // dismisses it.
        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading))
        dialog.setCancelable(false)

        email = intent.getStringExtra("email") ?: ""
        binding.txtEmail.text = getString(R.string.confirmation_code_sent, email)

        binding.btnResend.setOnClickListener {
            dialog.show()
            service.sendValidationToken(this, email, AccountValidationType.EMAIL) {
                // On success the server's message is replaced by code_sent; failures keep their
                // own message.
                answered(if (it.success) ReturnModel(true, getString(R.string.code_sent)) else it)
            }
        }
        binding.btnConfirm.setOnClickListener {
            val code = binding.edtCode.text.toString()
            // Only the length is checked: fewer than 6 characters is refused (e.g. "12345"), while
            // longer text is sent as typed.
            if (code.length < 6) {
                binding.edtCode.error = getString(R.string.field_required)
                return@setOnClickListener
            }
            dialog.show()
            service.validateAccountToken(this, email, code, AccountValidationType.EMAIL) {
                // answered runs first, so the dialog is dismissed before this activity finishes.
                answered(it)
                if (it.success) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }

    private fun answered(returned: ReturnModel) {
        dialog.dismiss()
        if (returned.success) Toast.makeText(this, returned.message, Toast.LENGTH_LONG).show()
        else Utils.showBasicDialog(this, getString(R.string.attention), returned.message) {}
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
