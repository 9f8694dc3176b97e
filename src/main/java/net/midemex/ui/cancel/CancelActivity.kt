/*
 * Lets the passenger give a reason and cancel a ride. The confirm button builds the request from
 * the stored login, the ride id extra, the app code and the typed reason, then sends it through
 * the generic envelope API. A result with success true sets RESULT_CANCEL_CODE and closes the
 * screen. Any other answer keeps the screen open and shows the server's message or cancel_error.
 */
package net.midemex.ui.cancel

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.model.GenericModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.util.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Asks for a reason and cancels the ride "idRide"; answers 35 once the backend cancelled it. */
class CancelActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Button>(R.id.btnConfirmCancel).setOnClickListener { cancelRide() }
    }

    private fun cancelRide() {
        val app = application as MvpApp
        // A missing idRide extra sends 0 as the ride, and an empty reason is sent as an empty
        // string, since the text is not checked.
        val map = mapOf("cdPessoaUsuario" to app.dataManager.getDataLogin().id,
            "cdCorrida" to intent.getIntExtra("idRide", 0), "cdApp" to app.configService.cdApp,
            "dsMotivo" to findViewById<EditText>(R.id.textReason).text.toString())
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().cancelarCorrida(map))
            .enqueue(object : Callback<GenericResponseEnvelope> {
                override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                    val result = response.body()?.body?.cancelRideResponse?.cancelRideResult
                    // The == true test also rejects a null result, so a missing body or nested
                    // part shows cancel_error.
                    if (result?.success == true) {
                        // Only this branch sets a result code. Leaving by the up button finishes
                        // without one, so the caller sees the default RESULT_CANCELED.
                        setResult(Constants.RESULT_CANCEL_CODE)
                        finish()
                    } else Toast.makeText(this@CancelActivity, result?.message ?: getString(R.string.cancel_error), Toast.LENGTH_LONG).show()
                }

                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    // A transport failure keeps the screen open so the user can confirm again.
                    Toast.makeText(this@CancelActivity, R.string.cancel_error, Toast.LENGTH_LONG).show()
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
