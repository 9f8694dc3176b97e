/*
 * Drives PaymentActivity against the stub backend, choosing the data by user id: user 1 has
 * payment methods and no card, user 2 has card 71 waiting for authorization, and user 404 has no
 * methods. open logs in, waits for the config and for the list, then lays the RecyclerView out by
 * hand so its rows exist as child views. texts and click read and press rows by position. A choice
 * is checked through result code 11 from finished and through attendanceService.selectedPayment.
 * The card tests build CreditCardActivity and MeowalletWebview from the intents that were started
 * and pass each result back by hand.
 */
package net.midemex.services

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import net.midemex.AppTest
import net.midemex.R
import net.midemex.model.CreditCardModel
import net.midemex.model.LoginModel
import net.midemex.ui.creditCard.CreditCardActivity
import net.midemex.ui.meowalletWebview.MeowalletWebview
import net.midemex.ui.meowalletWebview.WebAppInterface
import net.midemex.ui.payment.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issue 16: payment methods, the app card and its authorization. */
class PaymentTest : AppTest() {
    private fun open(user: String): Pair<PaymentActivity, RecyclerView> {
        app.dataManager.setDataLogin(LoginModel().apply { id = user })
        app.dataManager.setLoggedIn()
        waitFor { app.configService.isReady }
        val a = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        val list = a.binding.listRecyclerview
        // The hidden spinner also ends the wait when there are no methods, as for user 404, whose
        // test checks only the list layout.
        waitFor { list.adapter != null || a.binding.progressBar.visibility == View.GONE }
        // Robolectric does not lay views out here by itself; without measure and layout the list
        // has no child views, so texts and findViewHolderForAdapterPosition would find nothing,
        // and the 5000 px height leaves room for every row.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return a to list
    }

    /**
     * Only rows that are laid out count, which is why open and the grouped test lay the list out
     * first.
     */
    private fun RecyclerView.texts() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.textPaymentParent).text.toString() }
    /**
     * The !! fails when row i has not been laid out.
     */
    private fun RecyclerView.click(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView.performClick()

    @Test
    fun methodsUnderHeadersAndAGroupedOneAnswers11() {
        val (a, list) = open("1")
        assertEquals(
            listOf("Pagar no aplicativo", "Cartão no aplicativo", "Pagar no táxi", "Dinheiro", "Cartão na maquininha", "Outros", a.getString(R.string.company_profile)),
            list.texts()
        )
        // Row 4 is the grouped "Cartão na maquininha"; clicking it shows its members below it, so
        // the list must be laid out again before it is read.
        list.click(4)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        assertEquals(listOf("Cartão na maquininha", "Visa", "Mastercard", "Outros"), list.texts().subList(4, 8))
        assertEquals("Somente crédito", list.getChildAt(6).findViewById<TextView>(R.id.textInfoPaymentParent).text.toString())
        // Row 6 is Mastercard, a member of the group; picking it ends the screen with 11.
        list.click(6)
        assertEquals(11, finished(a))
        assertEquals("Mastercard", app.attendanceService.selectedPayment!!.dsFormaPagamento)
    }

    @Test
    fun cardMethodWithoutCardRegistersOneThenAnswers11() {
        val (a, list) = open("1")
        // Row 1 is "Cartão no aplicativo"; user 1 has no card, so a card registration is started
        // for result with request code 10.
        list.click(1)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(CreditCardActivity::class.java.name, started.intent.component!!.className)
        assertEquals(10, started.requestCode)

        val card = Robolectric.buildActivity(CreditCardActivity::class.java, started.intent).setup().get()
        val page = shadowOf(card).nextStartedActivityForResult
        assertEquals(MeowalletWebview::class.java.name, page.intent.component!!.className)
        // The operator's page hands back the card typed on it, as its script does through WebAppInterface.
        val pageActivity = Robolectric.buildActivity(MeowalletWebview::class.java, page.intent).create().get()
        WebAppInterface(pageActivity).cardAdded("4111111111111111", "ANA SOUZA", "123", "12/29")
        // The result is passed back by hand; the activities are built one by one, so nothing
        // carries the page's result to the card screen.
        shadowOf(card).receiveResult(page.intent, shadowOf(pageActivity).resultCode, shadowOf(pageActivity).resultIntent)
        assertEquals(11, finished(card))
        // The backend keeps only the last four digits of 4111111111111111.
        assertEquals("**** 1111", backend.rows("cards").single { it["user"].asString == "1" }["dsCartao"].asString)

        // Result 11 from the card screen ends PaymentActivity with 11, with the app card method
        // (code 9) selected.
        shadowOf(a).receiveResult(started.intent, 11, null)
        assertEquals(11, finished(a))
        assertEquals(9, app.attendanceService.selectedPayment!!.cdFormaPagamento)
    }

    @Test
    fun cardPageKeepsItsOwnSiteAndOpensOthersOutside() {
        val intent = Intent(app, MeowalletWebview::class.java).putExtra(MeowalletWebview.EXTRA_ADD_CARD, true)
        val page = Robolectric.buildActivity(MeowalletWebview::class.java, intent).create().get()
        val web = shadowOf(page.binding.webview)
        // A foreign URL opens outside the app, and the webview stays on its card page.
        web.webViewClient.shouldOverrideUrlLoading(page.binding.webview, "https://other.example/")
        assertEquals("https://portal.example/MeoWalletCardSecurePage/", web.lastLoadedUrl)
        assertEquals(Uri.parse("https://other.example/"), shadowOf(page).nextStartedActivity.data)
        // A URL on the page's own site loads in the webview.
        web.webViewClient.shouldOverrideUrlLoading(page.binding.webview, "https://portal.example/Mensagem?status=1")
        assertEquals("https://portal.example/Mensagem?status=1", web.lastLoadedUrl)
    }

    @Test
    fun pendingCardIsAuthorizedWithTheChargedValue() {
        val (a, list) = open("2")
        list.click(1)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the button click posted to the main looper, so the started activity can be
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(71, (intent.getSerializableExtra("card") as CreditCardModel).cdCartaoCredito)

        val card = Robolectric.buildActivity(CreditCardActivity::class.java, intent).setup().get()
        // 2,00 is not the charged amount and gets "Valor não confere"; 1,37 is, and authorizes
        // card 71, which the backend then holds with status 24.
        card.binding.edtValue.setText("2,00")
        card.binding.btnSave.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "Valor não confere" }
        card.binding.edtValue.setText("1,37")
        card.binding.btnSave.performClick()
        assertEquals(11, finished(card))
        assertEquals(24, backend.rows("cards").single { it["cdCartaoCredito"].asInt == 71 }["cdStatus"].asInt)
    }

    @Test
    fun noMethodsShowsNoData() {
        val (a, _) = open("404")
        assertEquals(View.GONE, a.binding.listLayout.visibility)
    }

    @Test
    fun aHeaderBoundToARecycledMethodRowSelectsNothing() {
        val (a, list) = open("1")
        val holder = list.findViewHolderForAdapterPosition(1)!!
        // Binds row 1's holder to position 0, a header, as a recycled view would be; clicking it
        // must start nothing and not end the screen.
        list.adapter!!.bindViewHolder(holder, 0)
        holder.itemView.performClick()
        assertNull(shadowOf(a).nextStartedActivityForResult)
        assertFalse(a.isFinishing)
    }
}
