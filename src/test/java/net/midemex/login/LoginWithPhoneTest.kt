/*
 * Checks the phone login screen. A right password opens the main screen logged in, and a wrong one
 * shows the server's dialog. The anonymous link logs in as anonimo, or shows operation_failed when
 * the backend answers null. The login helper starts the screen and runs phoneLogin, so each test
 * reads only the outcome.
 */
package net.midemex.login

import com.google.firebase.messaging.FirebaseMessaging
import net.midemex.R
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import net.midemex.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginWithPhoneTest : LoginTestBase() {
    private fun login(number: String, password: String) =
        start(LoginWithPhoneActivity::class.java).also { phoneLogin(it, number, password) }

    @Test
    fun phoneLoginOpensMainLoggedIn() {
        val a = login("11987654321", "senha123")
        assertEquals(MainActivity::class.java.name, opened(a).component!!.className)
        // Besides opening main, the login screen is expected to set result code 3.
        assertEquals(3, shadowOf(a).resultCode)
        assertTrue(app.dataManager.loggedInMode)
        assertEquals("Ana Souza", app.dataManager.getDataLogin().nome)
        // The login also starts a service, and its user extra must carry the expected value.
        assertEquals("u1@chat.example/7.94", shadowOf(app).nextStartedService.getStringExtra("user"))
        var token: String? = null
        // The device token is read here as well, and the wait passes only once an accesses row
        // holds that same value, so the login must have sent the token to the backend.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token = it }
        waitFor { token != null && backend.rows("accesses").any { it["nrRegistroIdentificador"].asString == token } }
    }

    @Test
    fun wrongPasswordIsRefused() {
        login("11987654321", "errada")
        dialogSays("Senha incorreta")
        assertTrue(!app.dataManager.loggedInMode)
    }

    @Test
    fun anonymousLoginReachesMain() {
        val a = start(LoginWithPhoneActivity::class.java)
        click(a, R.id.txtLoginAnonymous)
        assertEquals(MainActivity::class.java.name, opened(a).component!!.className)
        assertEquals("anonimo", app.dataManager.getDataLogin().tipoLogin)
        // The anonymous login must leave a users row that carries cdUI.
        assertTrue(backend.rows("users").any { it.has("cdUI") })
    }

    @Test
    fun anonymousLoginWithoutNetworkSaysItFailed() {
        val a = start(LoginWithPhoneActivity::class.java)
        // The toast is awaited inside the block so the failure comes from this answer; afterwards
        // loggedInMode must still be off.
        backendAnswering(null) {
            click(a, R.id.txtLoginAnonymous)
            toast(R.string.operation_failed)
        }
        assertTrue(!app.dataManager.loggedInMode)
    }
}
