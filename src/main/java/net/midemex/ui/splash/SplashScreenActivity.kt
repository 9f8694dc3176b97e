/*
 * Waits for the config service to finish loading, then walks the user through a fixed series of
 * permission prompts before moving on to the terms of use or the main screen. Loading is detected
 * either by a local broadcast or, if loading finished before the listener was registered, by the
 * isReady check, and both paths call checkGrantedPermissions. That method reads "requested" flags
 * from the shared DataManager and opens AskPermission for the first step still pending. Its result
 * returns through onActivityResult, which runs the check again, so the cycle repeats until no
 * prompt is left.
 */
package net.midemex.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivitySplashBinding
import net.midemex.enums.UserAuthModel
import net.midemex.service.ConfigService
import net.midemex.ui.askPermission.AskPermission
import net.midemex.ui.login.LoginActivity
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import net.midemex.ui.main.MainActivity
import net.midemex.ui.termsOfUse.TermsOfUseActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

class SplashScreenActivity : AppCompatActivity(), SplashMvpView {

    private lateinit var dataManager: DataManager
    lateinit var binding : ActivitySplashBinding
    private var mSplashPresenter: SplashPresenter<SplashMvpView>? = null
    private lateinit var configService: ConfigService
    private lateinit var configReceiver : BroadcastReceiver

    @SuppressLint("CustomSplashScreen")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        
        dataManager = (this.application as MvpApp).dataManager
        configService = (this.application as MvpApp).configService

        configReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "net.midemex.taxisinvicta.INIT_PARAMS_LOADED" -> {
                        // Unregistering before running the check stops a repeated broadcast from
                        // starting the permission flow a second time; onDestroy unregisters again
                        // as a fallback.
                        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(configReceiver)
                        checkGrantedPermissions()
                    }
                }

            }
        }

        // The receiver is registered before isReady is read, so a load that completes between
        // these two lines still reaches checkGrantedPermissions through the broadcast.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(configReceiver, IntentFilter("net.midemex.taxisinvicta.INIT_PARAMS_LOADED"))

        if(this.configService.isReady){ // Si ya estaba cargada antes de iniciar listener
            checkGrantedPermissions()
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constants.REQUEST_PERMISSION -> {
                val bundle = data?.extras
                // An accepted prompt re-checks at once, and a declined one re-checks from the
                // dialog callback; a result with no data or extras shows an operation-failed
                // dialog and re-checks the same way.
                if (data != null && bundle != null) {
                    if (bundle.getBoolean("accepted")) {
                        checkGrantedPermissions()
                    } else {
                        val title = getString(R.string.attention)
                        val message = getString(R.string.permission_required)

                        Utils.showBasicDialog(
                            this, title, message) {
                            checkGrantedPermissions()
                        }
                    }
                } else {
                    val title = getString(R.string.attention)
                    val message = getString(R.string.operation_failed)

                    Utils.showBasicDialog(
                        this, title, message) {
                        checkGrantedPermissions()
                    }
                }
            }
        }
    }

    override fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun openAskPermission(type: String) {
        val intent = Intent(this, AskPermission::class.java)
        intent.putExtra("type", type)
        // The request code is what routes the AskPermission result back into onActivityResult.
        startActivityForResult(intent, Constants.REQUEST_PERMISSION)
    }

    override fun openLoginActivity() {
        // If the key is absent, "v1" is used; only a value equal to UserAuthModel.PHONE.type
        // selects phone login, and any other value opens LoginActivity.
        val authModel: String = this.configService.getConfigWithName("modelo_auth_usuario") ?: "v1"
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(if(authModel==UserAuthModel.PHONE.type) Intent(this, LoginWithPhoneActivity::class.java) else intent)
        finish()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(configReceiver)
        super.onDestroy()
    }

    private fun openTermsOfUseActivity() {
        // Marking location as requested means any later checkGrantedPermissions call skips the
        // location step.
        dataManager.requestedLocation = true
        startActivity(Intent(this, TermsOfUseActivity::class.java))
        finish()
    }
    /**
     * Picks at most one step per call, in this order: location, phone, background location on
     * Android 10 and up, then notification on API levels above S. For example, on API 33 with the
     * first three flags true and requestedNotification false, it asks for "notification". When no
     * step is pending, it opens the terms screen or the main screen.
     */
    fun checkGrantedPermissions(){
        var permission = ""
        if(dataManager.requestedLocation==false) {
            permission = "location"
        } else if(dataManager.requestedPhone==false) {
            permission = "phone"
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (dataManager.requestedLocationBackground==false){
                // Background location depends on fine location being granted, so when fine
                // location is missing this step is marked done and the method recurses once. The
                // next pass goes to the else branch, which handles the notification step.
                permission = if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    dataManager.requestedLocationBackground = true
                    checkGrantedPermissions()
                    return
                } else {
                    "locationbg"
                }
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                    permission = ""
                } else {
                    if (dataManager.requestedNotification == false){
                        permission = "notification"
                    }
                }
            }
        }
        // With no permission left to ask, seeTermsOfUse true sends the user to the terms screen
        // instead of MainActivity.
        if(permission==""){
            if(dataManager.seeTermsOfUse==true){
                openTermsOfUseActivity()
                return
            }
        }
        if(permission!="") {
            openAskPermission(permission)
        } else {
            openMainActivity()
        }
    }
}
