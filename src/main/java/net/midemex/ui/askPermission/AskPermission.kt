/*
 * Runs a one-shot permission request as its own screen. onCreate maps the type extra to Android
 * permissions and answers at once when all of them are already granted; otherwise it asks the
 * system, and the grant comes back through onRequestPermissionsResult. Both paths meet in answer.
 * On acceptance, answer records the request in the DataManager flag for that type, then returns
 * the result and closes.
 */
package net.midemex.ui.askPermission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import net.midemex.MvpApp
import net.midemex.util.Constants

/**
 * Asks Android for one permission (extra "type": location, phone, locationbg, notification),
 * marks it as requested when granted and answers the Boolean extra "accepted".
 */
class AskPermission : AppCompatActivity() {
    private lateinit var type: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An unknown or missing type gives an empty array, and all() on an empty array is true.
        // Such a launch therefore answers accepted at once and sets no flag.
        type = intent.getStringExtra("type") ?: ""
        val permissions = when (type) {
            "location" -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            "phone" -> arrayOf(Manifest.permission.CALL_PHONE)
            "locationbg" -> arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            "notification" -> arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            else -> arrayOf()
        }
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            answer(true)
        } else if (savedInstanceState == null) {
            requestPermissions(permissions, Constants.REQUEST_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty grantResults, which Android gives when the request was interrupted, counts as
        // refused. One denial refuses the whole set, e.g. fine denied with coarse granted gives
        // false.
        answer(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    private fun answer(accepted: Boolean) {
        if (accepted) {
            val dataManager = (application as MvpApp).dataManager
            when (type) {
                "location" -> dataManager.requestedLocation = true
                "phone" -> dataManager.requestedPhone = true
                "locationbg" -> dataManager.requestedLocationBackground = true
                "notification" -> dataManager.requestedNotification = true
            }
        }
        // RESULT_OK is sent even on refusal, so callers must read the accepted extra.
        setResult(RESULT_OK, Intent().putExtra("accepted", accepted))
        finish()
    }
}
