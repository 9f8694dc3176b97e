/*
 * Builds a title-less dialog holding only a spinner on a transparent background. The caller shows
 * it and dismisses it.
 */
package net.midemex.helpers

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** A plain waiting spinner over the screen. */
object ProgressDialog {
    fun progressDialog(context: Context): Dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The back key and outside taps cannot close it.
        setCancelable(false)
    }
}
