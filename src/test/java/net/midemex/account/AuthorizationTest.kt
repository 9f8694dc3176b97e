/*
 * Drives AuthorizationActivity against the seeded backend: paging the list, choosing an
 * authorization, removing one, and a user with none. Each test logs in first, then checks the
 * result code and the LoginModel that the data manager holds afterwards.
 */
package net.midemex.account

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import net.midemex.R
import net.midemex.ui.authorization.AuthorizationActivity
import net.midemex.ui.classificators.ClassificatorsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AuthorizationTest : AccountTestBase() {
    private fun list(a: AuthorizationActivity) = a.findViewById<RecyclerView>(R.id.list_recyclerview)

    @Test
    fun pagesAsTheUserScrollsAndChoosesOne() {
        login()
        val a = start(AuthorizationActivity::class.java)
        // The first page has 10 rows. Scrolling to row 9 loads the rest, 12 in all for user 1.
        waitFor { list(a).adapter!!.itemCount == 10 }
        list(a).scrollToPosition(9)
        waitFor { list(a).adapter!!.itemCount == 12 }

        list(a).scrollToPosition(1)
        waitFor { list(a).findViewHolderForAdapterPosition(1) != null }
        list(a).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Choosing the second row finishes with result code 43. The stored profile switches to
        // client 502 and profile 12.
        assertEquals(43, finished(a))
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("updateMenu", false))
        val login = app.dataManager.getDataLogin()
        assertEquals("502", login.pessoaCliente)
        assertEquals("12", login.perfil)
        // The form opened next shows five fields for the chosen authorization.
        val form = start(ClassificatorsActivity::class.java)
        waitFor { form.findViewById<LinearLayout?>(R.id.layoutForm)?.childCount == 5 }
    }

    @Test
    fun removeRestoresOwnProfile() {
        // Starts as if acting for client 501 with profile 11. Removing brings back profile 1 and
        // clears pessoaCliente.
        login { perfil = "11"; pessoaCliente = "501"; nomeCliente = "Empresa 1" }
        val a = start(AuthorizationActivity::class.java)
        a.binding.buttonRemoveAuth.performClick()
        assertEquals(43, finished(a))
        val login = app.dataManager.getDataLogin()
        assertEquals("1", login.perfil)
        assertEquals("", login.pessoaCliente)
    }

    @Test
    fun userWithoutAuthorizationsSeesNoData() {
        // User 2 has no authorizations, so only the status text shows.
        login("2")
        val a = start(AuthorizationActivity::class.java)
        waitFor { a.findViewById<android.view.View>(R.id.textStatus).visibility == android.view.View.VISIBLE }
        assertEquals(0, list(a).adapter!!.itemCount)
    }
}
