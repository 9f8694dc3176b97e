/*
 * Lets the user request a password reset by email. The rescue button shows a progress dialog,
 * builds a request from the typed email and a configured host, and hands it to ForgotPresenter,
 * which this activity attaches to as its view. The presenter answers through one of the three view
 * callbacks. Each callback first dismisses the progress dialog, so the dialog must exist before
 * any request is sent.
 */
package net.midemex.ui.forgot

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityForgotBinding
import net.midemex.model.GenericModel
import net.midemex.service.ConfigService
import net.midemex.ui.confirmation.ConfirmationActivity
import net.midemex.ui.login.LoginActivity
import net.midemex.util.Utils

class ForgotActivity : AppCompatActivity(), ForgotMvpView {

    private lateinit var dialog: ProgressDialog
    lateinit var binding: ActivityForgotBinding

    private lateinit var mForgotPresenter: ForgotPresenter<ForgotMvpView>
    lateinit var configService: ConfigService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        val mDataManager = (application as MvpApp).dataManager
        configService = (application as MvpApp).configService
        mForgotPresenter = ForgotPresenter(mDataManager)
        mForgotPresenter.onAttach(this)
        dialog = ProgressDialog(this)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)

        binding.btnRescue.setOnClickListener { forgotPassword() }
    }


    /**
     * Shows the message, then waits about one second on a separate thread before opening the login
     * screen and closing this one, giving the toast a second on screen first.
     */
    override fun openLoginActivity(msg: String) {
        dialog.dismiss()
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        object : Thread() {
            override fun run() {
                try {
                    sleep(1000)
                    val intent = Intent(this@ForgotActivity, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    override fun openConfirmationActivity() {
        dialog.dismiss()
        val intent = Intent(this, ConfirmationActivity::class.java)
        // The email is read again from the field at this moment, so whatever the field holds when
        // the response arrives is what the next screen receives.
        intent.putExtra("email", binding.edtRescueEmail.text.toString())
        startActivity(intent)
    }

    override fun errorResponse(msg: String) {
        dialog.dismiss()
        Utils.showBasicDialog(
            this,
            R.string.attention.let { getString(it) },
            msg
        ) {}
    }

    private fun forgotPassword() {
        dialog.setMessage(getString(R.string.loading))
        dialog.show()

        val email = binding.edtRescueEmail.text.toString()
        val url = configService.getConfigWithName("link_perfil") ?: "https://portal.app.example"

        // The server expects the host without its scheme
        val map = mapOf(
            "dsEmail" to email,
            "dsDns" to url.replace("http://", "")
                .replace("https://", "")
        )
        mForgotPresenter.sendRequest(GenericModel().esqueceuaSenha(map))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
