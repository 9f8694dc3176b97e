/*
 * Opens NetworkContactActivity for person 1 and checks the name, phone and email it shows. Waiting
 * on the name first lets the answer arrive before the other fields are read.
 */
package net.midemex.account

import android.content.Intent
import net.midemex.ui.networkContact.NetworkContactActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkContactTest : AccountTestBase() {
    @Test
    fun showsTheMembersContactData() {
        login()
        val a = start(NetworkContactActivity::class.java, Intent(app, NetworkContactActivity::class.java).putExtra("cdPessoa", 1))
        waitFor { a.binding.textName.text.toString() == "Hotel Central" }
        assertEquals("+55 11 3333-4444", a.binding.textPhone.text.toString())
        assertEquals("contato@hotelcentral.example", a.binding.textEmail.text.toString())
    }
}
