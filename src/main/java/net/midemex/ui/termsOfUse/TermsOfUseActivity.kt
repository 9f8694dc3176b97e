/*
 * Shows the terms of use in a web view and stores the user's choice through the data manager.
 * onCreate must run first, because it fills the lateinit services from the application object that
 * the button handlers and openMainActivity use. Accepting clears the terms flag and opens the main
 * screen; rejecting sets the flag and ends the process.
 */
package net.midemex.ui.termsOfUse

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlin.system.exitProcess
import net.midemex.MvpApp
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityTermsOfUseBinding
import net.midemex.service.ConfigService
import net.midemex.ui.main.MainActivity

class TermsOfUseActivity : AppCompatActivity(), TermsOfUseMvpView {
    lateinit var binding: ActivityTermsOfUseBinding
    lateinit var configService: ConfigService
    private lateinit var dataManager: DataManager

    override fun openMainActivity() {
        dataManager.setSeeTermsOfUse(false)
        val i = Intent(this, MainActivity::class.java)
        startActivity(i)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTermsOfUseBinding.inflate(layoutInflater, null, false)

        setContentView(binding.root)

        configService = (application as MvpApp).configService
        dataManager = (application as MvpApp).dataManager

        // The configured link is used when the lookup returns a value; the built-in address
        // applies only when it returns null.
        val linkTermsOfUse: String = configService.getConfigWithName("link_termos_de_uso") ?: "https://portal.ride-service.example/RideService/portal/termosuso?cf=372"
        binding.wvTermsOfUse.loadUrl(linkTermsOfUse)

        binding.btnAccept.setOnClickListener {
            dataManager.setSeeTermsOfUse(false)
            openMainActivity()
        }

        binding.btnReject.setOnClickListener {
            dataManager.setSeeTermsOfUse(true)
            closeApp()
        }
    }

    /**
     * finishAffinity closes this task's activities, then exitProcess stops the whole process with
     * status 0.
     */
    fun closeApp() {
        finishAffinity()
        exitProcess(0)
    }
}
