/*
 * Lets the user set the company authorization email, prefilled from the stored login data, and
 * confirm it through a validation screen. Continue either finishes at once or validates the field
 * and hands the save to the presenter behind a progress dialog. The presenter answers through
 * openEmailValidation or error, and both dismiss the dialog. When the validation screen returns
 * OK, the login record is marked confirmed and saved, and the activity finishes with RESULT_OK.
 * The presenter is attached in onCreate so that its callbacks can reach this view.
 */
package net.midemex.ui.companyProfile

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.UUID
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityCompanyProfileBinding
import net.midemex.service.ConfigService
import net.midemex.ui.userEmailValidation.UserEmailValidationActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

class CompanyProfileActivity : AppCompatActivity(), CompanyProfileMvpView {

    private lateinit var binding: ActivityCompanyProfileBinding
    private lateinit var dialog: ProgressDialog
    private lateinit var mPresenter: CompanyProfilePresenter<CompanyProfileMvpView>
    private lateinit var dataManager: DataManager
    private lateinit var configService: ConfigService

    /**
     * Holds the email found in the stored login data at creation; it stays empty when none was
     * stored, which turns off the shortcut in onContinue.
     */
    private var oldEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompanyProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading))
        dialog.setCancelable(false)

        // The data manager and config service come from the application object and are passed to
        // the presenter, which then uses the same login data store.
        dataManager = (application as MvpApp).dataManager
        configService = (application as MvpApp).configService
        mPresenter = CompanyProfilePresenter(dataManager, configService)
        mPresenter.onAttach(this)

        binding.apply {
            btnContinue.setOnClickListener {
                onContinue()
            }

            dataManager.getDataLogin().emailAutorizacao?.let {
                oldEmail = it
                edtEmail.setText(it)
            }
        }
    }

    private fun onContinue() {
        // Shortcut: when the field still holds the stored email and it is already confirmed, there
        // is nothing to save, so the screen finishes with no network call. When the stored email
        // is unconfirmed, it falls through and is saved again, which restarts validation.
        if (oldEmail.isNotEmpty() && oldEmail == binding.edtEmail.text.toString()) {
            if (dataManager.getDataLogin().emailAutorizacaoConfirmado) {
                Toast.makeText(this, R.string.operation_success, Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
                return
            }
        }

        if (isFormValid()) {
            // The dialog cannot be cancelled by the user; it stays up until the presenter calls
            // openEmailValidation or error.
            dialog.show()
            mPresenter.saveCompanyEmail(dataManager.getDataLogin().uuid, binding.edtEmail.text.toString())
        }
    }

    /**
     * Sets the field error and returns false only when Utils.isEmailValid rejects the text; a
     * valid non-empty entry clears any earlier error.
     */
    private fun isFormValid(): Boolean {
        binding.apply {
            if (edtEmail.text.toString().isEmpty() || !Utils.isEmailValid(edtEmail.text.toString())) {
                if (!Utils.isEmailValid(edtEmail.text.toString())) {
                    edtEmail.error = getString(R.string.field_required)
                    return false
                }
            } else
                edtEmail.error = null
        }
        return true
    }

    override fun openEmailValidation(userId: UUID, authorizationEmail: String) {
        dialog.cancel()
        // The user UUID is passed as a Serializable extra; the outcome comes back in
        // onActivityResult under REQUEST_VALIDATE_EMAIL_CODE.
        startActivityForResult(Intent(this, UserEmailValidationActivity::class.java).putExtra("email", authorizationEmail).putExtra("userId", userId), Constants.REQUEST_VALIDATE_EMAIL_CODE)
    }

    override fun error(code: String) {
        dialog.cancel()
        // Only "operation_failed" shows a message; any other code just closes the dialog.
        if(code == "operation_failed") {
            Toast.makeText(this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show()
        }
    }

    override fun success(status: Int, code: String, message: String) {
        TODO("Not yet implemented")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result, leaves the screen open and the stored
        // data unchanged.
        if (requestCode == Constants.REQUEST_VALIDATE_EMAIL_CODE && resultCode == RESULT_OK) {
            dataManager.getDataLogin().apply {
                // When a result intent is present, the email it returns replaces the stored one.
                // The confirmed flag is set either way, and the record is written back with
                // setDataLogin.
                data?.let { this.emailAutorizacao = it.getStringExtra("email") }
                this.emailAutorizacaoConfirmado = true
            }.also { dataManager.setDataLogin(it) }

            Toast.makeText(this, R.string.operation_success, Toast.LENGTH_LONG).show()
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar Up action through the back dispatcher, so it acts like a back press.
        onBackPressedDispatcher.onBackPressed()
        return super.onSupportNavigateUp()
    }
}
