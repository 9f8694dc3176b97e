/*
 * Tests ClassificatorsActivity's form for client 502, authorized person 902 and profile 12. It
 * covers reaching the form from the menu, its five fields, filling a list field through
 * SearchAutActivity and the address field through AddressSearchActivity, the required-field check
 * on confirm, and recreation. The form's values live in ClassificatorsFormService.arrayFormAut,
 * which the tests read and change directly.
 */
package net.midemex.address

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.midemex.AppTest
import net.midemex.R
import net.midemex.fragments.ClassificatorFormFragment
import net.midemex.model.LoginModel
import net.midemex.service.ClassificatorsFormService
import net.midemex.ui.addressSearch.AddressSearchActivity
import net.midemex.ui.classificators.ClassificatorsActivity
import net.midemex.ui.main.MainActivity
import net.midemex.ui.searchAut.SearchAutActivity
import net.midemex.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ClassificatorFormTest : AppTest() {
    /**
     * Runs before each test, so every form opens with this login and needs no seeded user row.
     */
    @Before
    fun login() {
        app.dataManager.setDataLogin(LoginModel().apply {
            id = "1"; pessoaCliente = "502"; pessoaAutorizado = "902"; perfil = "12"
        })
        app.dataManager.setLoggedIn()
    }

    private fun openForm(): Pair<ClassificatorsActivity, LinearLayout> {
        val host = Robolectric.buildActivity(ClassificatorsActivity::class.java).setup().get()
        // Five children in layoutForm means the authorization's fields have loaded.
        waitFor { host.findViewById<LinearLayout?>(R.id.layoutForm)?.childCount == 5 }
        return host to host.findViewById(R.id.layoutForm)
    }

    private fun LinearLayout.field(i: Int) = getChildAt(i)

    @Test
    fun choosingAnAuthorizationOpensTheForm() {
        // Waits for the parameters, as start does, because MainActivity is built directly here.
        waitFor { app.configService.isReady }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops screens that MainActivity opened on its own, so the next intent read comes from
        // the menu choice.
        shadowOf(main).clearNextStartedActivities()
        main.onNavigationItemSelected(main.activityMainBinding.navView.menu.findItem(R.id.nav_authorization))
        // Answers the authorization screen with 43, the code it gives on a choice. MainActivity
        // must then open the form for a result.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, 43, Intent())
        val form = shadowOf(main).nextStartedActivityForResult
        assertEquals(ClassificatorsActivity::class.java.name, form.intent.component!!.className)
        assertEquals(Constants.REQUEST_CLASSIFICATORS_CODE, form.requestCode)
    }

    @Test
    fun formShowsTheAuthorizationsVisibleFields() {
        val (_, form) = openForm()
        val labels = (0 until 5).map { form.field(it).findViewById<TextView>(R.id.field_label).text.toString() }
        // Required fields end in an asterisk, and field 4 comes filled with 4521.
        assertEquals(listOf("Centro de custo  *", "Projeto ", "Motivo  *", "Endereço da visita ", "Matrícula "), labels)
        assertEquals("4521", form.field(4).findViewById<TextView>(R.id.field_form).text.toString())
    }

    @Test
    fun choosingAListValueFillsTheFieldAndItsBalance() {
        val (host, form) = openForm()
        // Tapping a list field opens SearchAutActivity. Its second item answers 21 and is handed
        // back by hand.
        form.field(0).findViewById<TextView>(R.id.field_form).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(SearchAutActivity::class.java.name, started.component!!.className)

        val pick = Robolectric.buildActivity(SearchAutActivity::class.java, started).setup().get()
        val list = pick.findViewById<RecyclerView>(R.id.list_items)
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        list.click(1)
        assertEquals(21, shadowOf(pick).resultCode)
        shadowOf(host).receiveResult(started, 21, shadowOf(pick).resultIntent)

        assertEquals("Financeiro", form.field(0).findViewById<TextView>(R.id.field_form).text.toString())
        // The field's button then shows that item's balance, -35,50 with a decimal comma, and its
        // id 102 is stored in arrayFormAut[0][0].
        assertEquals("-35,50", form.field(0).findViewById<Button>(R.id.field_select_icon).text.toString())
        assertEquals(102, ClassificatorsFormService.arrayFormAut[0][0].cdPessoaCampoLista)
    }

    @Test
    fun addressFieldIsFilledFromTheAddressSearch() {
        config("cooldown_pesquisa_endereco_ms", "10")
        val (host, form) = openForm()
        form.field(3).findViewById<TextView>(R.id.field_form).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AddressSearchActivity::class.java.name, started.component!!.className)

        val search = Robolectric.buildActivity(AddressSearchActivity::class.java, started).setup().get()
        search(search, "eldorado").click(0)
        waitFor { search.isFinishing }
        // The address screen's result, code 5, goes back to the form.
        shadowOf(host).receiveResult(started, 5, shadowOf(search).resultIntent)

        val text = form.field(3).findViewById<TextView>(R.id.field_form).text.toString()
        // The long address is cut and ends in three dots. The coordinates are kept in metadata as
        // (latlng:lat,lng).
        assertEquals("Shopping Eldorado - Av. Rebouças, 3970 - Pinheiros, São Paulo, SP, 0540...", text)
        assertEquals("(latlng:-23.5726,-46.6962)", ClassificatorsFormService.arrayFormAut[0][3].metadata)
    }

    @Test
    fun confirmNeedsTheRequiredFields() {
        val (host, form) = openForm()
        // With the required fields empty, confirm keeps the screen open.
        host.findViewById<Button>(R.id.btn_confirm).performClick()
        assertFalse(host.isFinishing)
        // Fills field 0 through arrayFormAut and field 2 through its view, and confirm accepts
        // both.
        ClassificatorsFormService.arrayFormAut[0][0].dsPessoaCampoLista = "Comercial"
        form.field(2).findViewById<TextView>(R.id.field_form).text = "Visita a cliente"
        host.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(host.isFinishing)
        assertEquals(Constants.RESULT_CLASSIFICATORS_CODE, shadowOf(host).resultCode)
        assertEquals("Visita a cliente", ClassificatorsFormService.arrayFormAut[0][2].dsPessoaCampoLista)
    }

    @Test
    fun aRecreatedFormKeepsTheUsersValuesAndTakesNewOnes() {
        // recreate rebuilds the activity. arrayFormAut must still hold one form with the typed
        // reason, and the new view must show it.
        val c = Robolectric.buildActivity(ClassificatorsActivity::class.java).setup()
        waitFor { c.get().findViewById<LinearLayout?>(R.id.layoutForm)?.childCount == 5 }
        c.get().findViewById<LinearLayout>(R.id.layoutForm).field(2).findViewById<TextView>(R.id.field_form).text = "Visita a cliente"
        c.recreate()
        val host = c.get()
        val form = host.findViewById<LinearLayout>(R.id.layoutForm)
        assertEquals(1, ClassificatorsFormService.arrayFormAut.size)
        assertEquals("Visita a cliente", ClassificatorsFormService.arrayFormAut[0][2].dsPessoaCampoLista)
        assertEquals("Visita a cliente", form.field(2).findViewById<TextView>(R.id.field_form).text.toString())

        form.field(0).findViewById<TextView>(R.id.field_form).performClick()
        val started = shadowOf(host).nextStartedActivity
        // A result with code 21 carries index, id and text. After recreation it must reach the new
        // screen's field.
        shadowOf(host).receiveResult(started, 21, Intent().putExtra("index", 0).putExtra("cdPessoaCampoLista", 101).putExtra("dsPessoaCampoLista", "Comercial"))
        assertEquals("Comercial", form.field(0).findViewById<TextView>(R.id.field_form).text.toString())
        val fragment = host.supportFragmentManager.fragments.filterIsInstance<ClassificatorFormFragment>().single()
        // The fragment's field buttons must belong to the new activity, not the destroyed one.
        assertSame(host, fragment.arrayButtonFields[5].context)
    }

    @Test
    fun aFormRestoredByTheSystemOpens() {
        val state = Bundle()
        val c = Robolectric.buildActivity(ClassificatorsActivity::class.java).setup()
        waitFor { c.get().findViewById<LinearLayout?>(R.id.layoutForm)?.childCount == 5 }
        // Saves the state and destroys the screen, as the system does when it discards one.
        // setup(state) rebuilds it from that bundle, and the result must hold exactly one form
        // fragment.
        c.saveInstanceState(state).pause().stop().destroy()
        val restored = Robolectric.buildActivity(ClassificatorsActivity::class.java).setup(state).get()
        assertTrue(restored.supportFragmentManager.fragments.single() is ClassificatorFormFragment)
    }
}
