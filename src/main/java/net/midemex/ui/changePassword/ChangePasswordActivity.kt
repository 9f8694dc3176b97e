/*
 * Lets a user set a new password for the account whose id arrives in the launching intent.
 * onCreate wires the shared DataManager and ConfigService into the presenter, attaches this view
 * to it and reads the id. On confirm, the two password fields are checked locally, a blocking
 * progress dialog opens, and the id and password go to the presenter. The presenter's callback
 * closes the dialog, then either moves to the phone login screen or shows a failure message.
 */
package net.midemex.ui.changePassword

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.UUID
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityChangePasswordBinding
import net.midemex.service.ConfigService
import net.midemex.service.UserService
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity

class ChangePasswordActivity : AppCompatActivity(), ChangePasswordMvpView
{
    private lateinit var binding: ActivityChangePasswordBinding
    private lateinit var dataManager: DataManager
    private lateinit var configService: ConfigService
    private lateinit var mPresenter: ChangePasswordPresenter<ChangePasswordMvpView>
    private lateinit var userService: UserService
    private lateinit var dialog: ProgressDialog;
    // Holds the id as text; it stays empty when the intent lacks EXTRA_USER_ID, and onConfirm
    // parses it back into a UUID.
    var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        this.dataManager = (application as MvpApp).dataManager
        this.configService = (application as MvpApp).configService
        this.userService = UserService(dataManager, configService)

        this.mPresenter = ChangePasswordPresenter(dataManager, configService)
        // The presenter is attached before the confirm listener is set below, so no click can
        // reach changePassword before attachment.
        this.mPresenter.onAttach(this)

        setSupportActionBar(binding.toolbar);
        getSupportActionBar()?.let {
            it.setDisplayShowHomeEnabled(true);
            it.setDisplayHomeAsUpEnabled(true);
            it.setTitle(getString(R.string.redefine_password));
        }

        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading))
        // Being non-cancellable, back presses do not close the dialog while a request runs; only
        // the presenter callback closes it.
        dialog.setCancelable(false)

        val extras = intent.extras;

        if(extras != null && extras.containsKey(EXTRA_USER_ID))
        {
            // The extra must be stored as a Serializable UUID, because the cast fails on any other
            // type.
            val uuid = extras.getSerializable(EXTRA_USER_ID) as UUID;
            userId = uuid.toString();
        }

        binding.btnConfirm.setOnClickListener{
            onConfirm()
        }
    }

    private fun onConfirm()
    {
        // An invalid form returns before the dialog opens, leaving the field errors as the only
        // feedback.
        if(!isFormValid()) return;
        dialog.show();

        val pass = binding.edtPassword.text.toString()
        val uuid = UUID.fromString(userId)

        mPresenter.changePassword(uuid, pass) {
            // The dialog is closed first so that both the success and failure paths dismiss it.
            dialog.cancel();

            if(it.success)
            {
                Toast.makeText(this, R.string.operation_success, Toast.LENGTH_LONG).show();
                val intent = Intent(this, LoginWithPhoneActivity::class.java)
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from login does
                // not return here.
                finish();
                return@changePassword;
            }

            // Only the "operation_failed" marker is swapped for a localized string; any other
            // message, such as server text, is shown unchanged.
            val message = if(it.message == "operation_failed") getString(R.string.operation_failed) else it.message;

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private fun isFormValid(): Boolean
    {
        val pass = binding.edtPassword.text.toString()
        val pass2 = binding.edtPasswordConfirm.text.toString()
        var valid = true;

        // Every check either sets or clears its error, so a field that has been corrected loses
        // its stale error.
        if(pass.isEmpty()) {
            binding.edtPassword.setError(getString(R.string.field_required))
            valid = false
        }else{
            binding.edtPassword.setError(null)
        }

        if(pass2.isEmpty()) {
            binding.edtPasswordConfirm.setError(getString(R.string.field_required))
            valid = false
        }else{
            binding.edtPasswordConfirm.setError(null)
        }

        // The mismatch is checked only when both fields are filled: "abc" and "abd" flag the
        // confirm field, while "" and "abd" leave only the required error on the password field.
        if((pass.length > 0 && pass2.length > 0) && pass != pass2)
        {
            valid = false
            binding.edtPasswordConfirm.setError(getString(R.string.password_not_match))
        }

        return valid;
    }

    override fun onSupportNavigateUp(): Boolean
    {
        onBackPressedDispatcher.onBackPressed()
        // The back press is dispatched first, and then the superclass result is returned.
        return super.onSupportNavigateUp()
    }

    companion object
    {
        // This is the key under which callers put the user's UUID extra.
        var EXTRA_USER_ID = "userId";
    }
}
