/*
 * Sends an email validation code for a user as soon as the screen opens, then checks the code the
 * user types and returns the email to the caller on success. onCreate builds the progress dialog
 * and validation service and reads the user id and email from the intent extras before it calls
 * sendCode, so both sending and validating depend on that setup. Each request shows the shared
 * dialog, and its callback hides the dialog again and reports the outcome with a toast.
 */
package net.midemex.ui.userEmailValidation

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.UUID
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityUserEmailValidationBinding
import net.midemex.enums.AccountValidationType
import net.midemex.service.accountValidationService.AccountValidationServiceV2

class UserEmailValidationActivity : AppCompatActivity(), UserEmailValidationMvpView {

    companion object {
        const val EXTRA_USER_ID = "userId"
        const val EXTRA_EMAIL = "email"
    }

    // variables
    private lateinit var accountValidationServiceV2: AccountValidationServiceV2
    private lateinit var binding: ActivityUserEmailValidationBinding
    private lateinit var dialog: ProgressDialog
    private lateinit var userId: UUID
    var email: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // configura layout
        binding = ActivityUserEmailValidationBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // configura simbolo de carregamento
        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading))
        // The user cannot dismiss the dialog while a request runs; only the service callbacks in
        // sendCode and validateCode close it.
        dialog.setCancelable(false)

        // obtem servico de configuracao
        val configService = (application as MvpApp).configService

        // instancia servico de validacao
        accountValidationServiceV2 = AccountValidationServiceV2(configService)

        // obtem dados recebidos
        intent?.extras?.let { extras ->
            userId = extras.getSerializable(EXTRA_USER_ID) as UUID
            // A missing email extra falls back to an empty string.
            email = extras.getString(EXTRA_EMAIL, "")
        }

        // configura evento do botao reenviar
        binding.btnResend.setOnClickListener { sendCode() }

        // configura evento do botao de validar token
        binding.btnContinue.setOnClickListener {
            // Validation is only requested when the code field is filled, so empty input never
            // reaches the service.
            if (isFormValid()) validateCode()
        }

        // envia codigo
        sendCode()
    }

    /**
     * Only checks that the code field is not empty; the field shows an inline error when it is.
     */
    fun isFormValid(): Boolean {
        var isValid = true

        if (binding.edtCode.text.toString().isEmpty()) {
            binding.edtCode.error = getString(R.string.field_required)
            isValid = false
        }

        return isValid
    }

    fun sendCode() {
        dialog.show()

        // The user id is sent in its string form, together with the email and the EMAIL validation
        // type.
        accountValidationServiceV2.sendValidationToken(this, userId.toString(), email, AccountValidationType.EMAIL.type) {
            if(!it.success)
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
            else
                Toast.makeText(this, getString(R.string.successful_email_send), Toast.LENGTH_LONG).show()

            dialog.cancel()
        }
    }

    fun validateCode() {
        dialog.show()

        val code = binding.edtCode.text.toString()

        accountValidationServiceV2.validateAccountToken(this, userId, code, AccountValidationType.EMAIL.type) {
            dialog.cancel()

            // On success the caller gets RESULT_OK with the email under the "email" key and the
            // screen closes; on failure the screen stays open and shows the service message.
            if (it.success) {
                val resultIntent = Intent()
                resultIntent.putExtra("email", email)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            } else Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Up navigation triggers back handling and sets RESULT_CANCELED with no result data.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()

        Intent().putExtra("email", email)
        setResult(Activity.RESULT_CANCELED)

        return super.onSupportNavigateUp()
    }
}
