/*
 * Registers or authorizes a payment card. In register mode it opens MeowalletWebview at once, and
 * again each time Save is pressed; the card details the page returns arrive in onActivityResult
 * and go to save. In authorize mode the value field is shown, and Save sends the card id with the
 * typed value. save calls creditCardService.saveCard and answers RESULT_PAYMENT_CODE on success.
 * The page can also end the flow itself with a success flag.
 */
package net.midemex.ui.creditCard

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityCreditCardBinding
import net.midemex.model.CreditCardModel
import net.midemex.ui.meowalletWebview.MeowalletWebview
import net.midemex.util.Constants
import net.midemex.util.Utils

/**
 * Registers a card (extra "type"), or with "authorize" 1 and "card" authorizes it with the value
 * charged on it. A new card is typed on the MEO Wallet operator's secure page, opened at once.
 * Answers 11 once the backend accepts the card.
 */
class CreditCardActivity : AppCompatActivity() {
    lateinit var binding: ActivityCreditCardBinding
    private var card: CreditCardModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreditCardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.credit_card)
        }
        // The cast yields null when the extra is absent. A card alone does not select
        // authorization: with authorize missing or not 1, a card extra still leads to
        // registration.
        card = intent.getSerializableExtra("card") as CreditCardModel?
        val authorize = card != null && intent.getIntExtra("authorize", 0) == 1
        if (authorize) binding.edtValue.visibility = View.VISIBLE else addCard()
        binding.btnSave.setOnClickListener {
            // card!! holds here because authorize is true only with a non-null card; the value
            // goes as the raw typed text.
            if (authorize) save(mapOf("cdCartaoCredito" to card!!.cdCartaoCredito, "vlAutorizacao" to binding.edtValue.text.toString()))
            else addCard()
        }
    }

    private fun addCard() = startActivityForResult(
        Intent(this, MeowalletWebview::class.java).putExtra(MeowalletWebview.EXTRA_ADD_CARD, true),
        Constants.REQUEST_WEBVIEW_MEOWALLET_CODE
    )

    private fun save(data: Map<String, Any?>) {
        // The progress bar shows and Save stays disabled until saveCard answers, so repeated taps
        // cannot send a second request meanwhile.
        binding.progressBar.visibility = View.VISIBLE
        binding.btnSave.isEnabled = false
        (application as MvpApp).creditCardService.saveCard(this, data) { returned ->
            binding.progressBar.visibility = View.GONE
            binding.btnSave.isEnabled = true
            if (returned.success) {
                setResult(Constants.RESULT_PAYMENT_CODE, Intent())
                finish()
            } else {
                // An empty server message falls back to card_error.
                Utils.showBasicDialog(this, getString(R.string.attention), returned.message.ifEmpty { getString(R.string.card_error) }) { }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and a result without an intent, e.g. the page closed without
        // answering, are ignored and leave this screen open.
        if (requestCode != Constants.REQUEST_WEBVIEW_MEOWALLET_CODE || data == null) return
        // 52: the secure page handed back the card it stored; 51: the operator's final answer.
        if (resultCode == Constants.RESULT_WEBVIEW_MEOWALLET_CARD_ADD_CODE) {
            // The page's card fields are forwarded under the backend's keys, and a missing extra
            // is sent as null. cdTipoOperadoraCredito is fixed at 5 for cards added this way.
            save(
                mapOf(
                    "nrCartao" to data.getStringExtra(MeowalletWebview.EXTRA_RESULT_NUMBER),
                    "dsNome" to data.getStringExtra(MeowalletWebview.EXTRA_RESULT_NAME),
                    "dsValidade" to data.getStringExtra(MeowalletWebview.EXTRA_RESULT_VALDATE),
                    "nrCvv" to data.getStringExtra(MeowalletWebview.EXTRA_RESULT_VCODE),
                    "cdTipoOperadoraCredito" to 5
                )
            )
        } else if (resultCode == Constants.RESULT_WEBVIEW_MEOWALLET_CODE) {
            // A missing EXTRA_ST_SUCESSO counts as failure.
            if (data.getBooleanExtra(MeowalletWebview.EXTRA_ST_SUCESSO, false)) {
                setResult(Constants.RESULT_PAYMENT_CODE, Intent())
                finish()
            } else {
                Utils.showBasicDialog(this, getString(R.string.attention), getString(R.string.card_error)) { }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
