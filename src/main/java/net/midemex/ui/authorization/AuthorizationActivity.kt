/*
 * Shows a paged list of authorizations, lets the user switch to a tapped one or send an empty one
 * through the remove button, and returns a result to the caller either way. onCreate inflates the
 * binding, takes the shared DataManager and config service from MvpApp, creates the presenter and
 * attaches this view to it. It then passes the presenter this activity and the auth model name so
 * the presenter can fill the list. Whenever an authorization change completes, from the remove
 * button here or from a list tap in the presenter, control returns through closeAuth, which ends
 * the activity.
 */
package net.midemex.ui.authorization

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import net.midemex.MvpApp
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityAuthorizationBinding
import net.midemex.model.AutorizationsModel
import net.midemex.service.UserService
import net.midemex.util.Constants

class AuthorizationActivity : AppCompatActivity(), AuthorizationMvpView {
    lateinit var binding: ActivityAuthorizationBinding
    private lateinit var mAuthorizationPresenter: AuthorizationPresenter<AuthorizationMvpView>
    private lateinit var dataManager: DataManager
    /**
     * Model name passed to the presenter; it stays "v1" unless the config service returns a
     * non-null value for the key read in onCreate.
     */
    var authModel: String = "v1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAuthorizationBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        dataManager = (application as MvpApp).dataManager
        val mConfigService = (application as MvpApp).configService
        mAuthorizationPresenter = AuthorizationPresenter(dataManager, mConfigService)
        // Attaching must come before any row can be tapped, because the presenter's click handler
        // reaches this view through mvpView!!.
        mAuthorizationPresenter.onAttach(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Only on API levels above 34, the remove button's bottom margin is set to the system
        // bars' bottom inset so it sits above them; returning CONSUMED stops these insets from
        // being dispatched to child views.
        if (Build.VERSION.SDK_INT > 34) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.buttonRemoveAuth) { v, windowInsets ->
                val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    bottomMargin = systemBars.bottom
                }

                WindowInsetsCompat.CONSUMED
            }
        }

        // Read before getAuthorizations() at the end of onCreate, because the value is passed
        // there as a parameter and later changes to authModel would not reach the presenter.
        mConfigService.getConfigWithName("modelo_auth_usuario")?.let {
            authModel = it
        }

        binding.buttonRemoveAuth.apply {
            setOnClickListener {
                // Sends an empty AutorizationsModel with null and true; the completion lambda
                // closes this screen.
                UserService(dataManager, mConfigService).changeAuthorization(AutorizationsModel(), null, true) {
                    closeAuth("")
                }
            }
        }

        getAuthorizations()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getAuthorizations() {
        mAuthorizationPresenter.getAuthorizations(
            this@AuthorizationActivity,
            authModel
        )
    }

    /**
     * msg is ignored; the caller always gets RESULT_LOGIN_AUTHORIZATION_CODE with updateMenu set
     * to true.
     */
    override fun closeAuth(msg: String) {
        val intent = Intent()
        intent.putExtra("updateMenu", true)
        setResult(Constants.RESULT_LOGIN_AUTHORIZATION_CODE, intent)
        finish()
    }
}
