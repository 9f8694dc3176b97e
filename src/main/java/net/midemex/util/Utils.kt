/*
 * Helpers shared across screens: country codes, locale, random text, email check, dialogs,
 * permissions, list states, animation, status bar, image encoding, HTML text and date strings. The
 * only data held is the countries table. getCountryCode compares a code with both the country and
 * language columns, ignoring case, and returns the first row's dial code, or "55" when none match;
 * "ES" gives "34". getCountryNameCode looks up by dial code and falls back to "BR". The list-state
 * helpers expect views with ids progress_bar, textStatus and list_layout and skip any that are
 * absent.
 */
package net.midemex.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import net.midemex.R
import java.io.ByteArrayOutputStream
import androidx.core.text.HtmlCompat
import androidx.core.app.ActivityCompat
import android.util.Base64
import android.graphics.Bitmap
import java.util.Date
import java.util.Locale

object Utils {
    /** Dial code, ISO country code and language of the countries the app serves. */
    private val countries = listOf(
        Triple("55", "BR", "pt"), Triple("351", "PT", ""), Triple("34", "ES", "es"),
        Triple("1", "US", "en"), Triple("54", "AR", ""), Triple("598", "UY", ""), Triple("595", "PY", "")
    )

    /** The dial code of an ISO country code or a language ("BR", "pt" -> "55"). */
    fun getCountryCode(code: String): String =
        countries.firstOrNull { it.second.equals(code, true) || it.third.equals(code, true) }?.first ?: "55"

    /** The ISO country code of a dial code ("55" -> "BR"). */
    fun getCountryNameCode(dialCode: String): String =
        countries.firstOrNull { it.first == dialCode }?.second ?: "BR"

    /**
     * Returns the first configured locale; the locales list needs API level 24 or higher.
     */
    fun getCurrentLocale(context: Context): Locale = context.resources.configuration.locales[0]

    fun randonString(length: Int): String {
        // 62 letters and digits, picked with Kotlin's default Random. A length of 0 or less gives
        // an empty string, since the range is empty.
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..length).map { chars.random() }.joinToString("")
    }

    /**
     * The whole string must match Android's EMAIL_ADDRESS pattern, not just a part of it.
     */
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * A null other counts as 0, so the result is then date's epoch milliseconds. The result is
     * positive when other is earlier.
     */
    fun dateDiffMilliSeconds(date: Date, other: Date?): Long = date.time - (other?.time ?: 0)

    /**
     * True only when both fine and coarse location are granted.
     */
    fun hasAllLocationPermissions(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Not cancelable, so back and outside taps do nothing; callback runs when OK is pressed.
     */
    fun showBasicDialog(context: Context, title: String, message: String, callback: () -> Unit) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback() }.show()
    }

    /** The list screens' states: loading, nothing found, list shown. */
    private fun listState(view: View, progress: Int, status: Int, list: Int) {
        // Each view is looked up by id and skipped by ?. when missing. The status text is always
        // reset to no_data.
        view.findViewById<View>(R.id.progress_bar)?.visibility = progress
        view.findViewById<TextView>(R.id.textStatus)?.apply { visibility = status; setText(R.string.no_data) }
        view.findViewById<View>(R.id.list_layout)?.visibility = list
    }

    /**
     * The Activity overloads search the window's decor view, so the whole screen's hierarchy is
     * covered.
     */
    fun loading(activity: Activity) = loading(activity.window.decorView)

    /**
     * Loading shows only the progress bar; noData shows only the status text, and loaded shows
     * only the list.
     */
    fun loading(view: View) = listState(view, View.VISIBLE, View.GONE, View.GONE)

    fun noData(activity: Activity) = noData(activity.window.decorView)

    fun loaded(activity: Activity) = loaded(activity.window.decorView)

    fun slidDownHide(view: View) {
        // Slides down by the view's own height, then hides it and resets translation so it
        // reappears in place. A view not yet laid out has height 0 and only hides.
        view.animate().translationY(view.height.toFloat()).withEndAction {
            view.visibility = View.GONE
            view.translationY = 0f
        }
    }

    fun setLightStatusBar(window: Window) {
        // White bar with dark icons, so the icons stay visible on the white background.
        window.statusBarColor = Color.WHITE
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
    }

    fun showViewDialog(context: Context, title: String, message: String, icon: Int?, view: View?, confirm: String, cancel: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        // A null view or icon leaves the dialog's default look; the icon is set only when given.
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(view).apply { icon?.let { setIcon(it) } }
            .setPositiveButton(confirm) { _, _ -> onConfirm() }.setNegativeButton(cancel) { _, _ -> onCancel() }.show()
    }

    /**
     * Uses the platform's OK and cancel labels for the two buttons.
     */
    fun showConfirmDialog(context: Context, title: String, message: String, onYes: () -> Unit, onNo: () -> Unit) =
        showViewDialog(context, title, message, null, null, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), onYes, onNo)

    fun canTakePicture(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * The answer arrives in onRequestPermissionsResult with Constants.REQUEST_CAMERA;
     * ProfileActivity passes such answers on to its fragments.
     */
    fun askCameraPermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), Constants.REQUEST_CAMERA)

    fun bitmapToBase64(bitmap: Bitmap): String = ByteArrayOutputStream().let {
        // JPEG at quality 90 drops any transparency. NO_WRAP returns the Base64 text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
    }

    fun textViewHtml(textView: TextView, html: String?) {
        // Null html shows empty text; legacy mode separates block elements with blank lines.
        textView.text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /** Today plus days, in format (literal digits in it fix the day, e.g. "01/MM/yyyy"). */
    fun getDates(days: Int, format: String): String =
        java.text.SimpleDateFormat(format).format(java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, days) }.time)

    fun noData(view: View) = listState(view, View.GONE, View.VISIBLE, View.GONE)

    fun loaded(view: View) = listState(view, View.GONE, View.GONE, View.VISIBLE)

    /** Tells that a small value in currency will be charged to authorize the card; onConfirm goes on. */
    fun showDollarAuthDialog(context: Context, currency: String, onConfirm: (android.content.DialogInterface, Int) -> Unit) {
        // Cancel only closes the dialog; onConfirm runs only for OK.
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(R.string.card_auth_title)
            .setMessage(context.getString(R.string.card_auth_message, currency))
            .setPositiveButton(android.R.string.ok, onConfirm)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
