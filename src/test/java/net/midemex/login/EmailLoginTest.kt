/*
 * Drives the e-mail login, password-rescue and confirmation screens and checks which screen each
 * one opens, the saved login and the backend rows it leaves. The login and forgot helpers start a
 * screen, fill its fields and press its button; each test then takes the next started intent
 * through opened or waits for a dialog text. The profile-fetch test skips the screen and calls
 * UserService.setLoginData directly under backendAnswering(null), then waits for the result its
 * callback hands back.
 */
package net.midemex.login

import net.midemex.R
import net.midemex.model.ReturnModel
import net.midemex.service.UserService
import net.midemex.ui.confirmation.ConfirmationActivity
import net.midemex.ui.forgot.ForgotActivity
import net.midemex.ui.login.LoginActivity
import net.midemex.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class EmailLoginTest : LoginTestBase() {
    private fun login(email: String, password: String) = start(LoginActivity::class.java).also {
        type(it, R.id.edtEmail, email)
        type(it, R.id.edtPassword, password)
        click(it, R.id.btnLogin)
    }

    private fun forgot(email: String) = start(ForgotActivity::class.java).also {
        type(it, R.id.edtRescueEmail, email)
        click(it, R.id.btnRescue)
    }

    @Test
    fun emailUserLogsIn() {
        val a = login("bruno@example.com", "segredo1")
        assertEquals(MainActivity::class.java.name, opened(a).component!!.className)
        assertTrue(app.dataManager.loggedInMode)
        assertEquals("Bruno Lima", app.dataManager.getDataLogin().nome)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        login("bruno@example.com", "errada")
        dialogSays("E-mail ou senha inválidos")
    }

    @Test
    fun profileFetchFailingAnswersLoginError() {
        val a = start(LoginActivity::class.java)
        // The callback can run after setLoginData returns, so r is polled with waitFor inside the
        // backendAnswering block and only checked once that block has ended.
        var r: ReturnModel? = null
        backendAnswering(null) {
            UserService(app.dataManager, app.configService).setLoginData(a, "1", "comum") { r = it }
            waitFor { r != null }
        }
        // The expected message is the generic login error, not a text from the server.
        assertFalse(r!!.success)
        assertEquals("Erro ao entrar", r!!.message)
    }

    @Test
    fun forgotKnownEmailReturnsToLogin() {
        val a = forgot("ana@example.com")
        assertEquals(LoginActivity::class.java.name, opened(a).component!!.className)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Enviamos para ana@example.com"))
    }

    @Test
    fun forgotUnknownEmailShowsError() {
        forgot("ninguem@example.com")
        dialogSays("E-mail não encontrado")
    }

    @Test
    fun forgotUnconfirmedAccountAsksConfirmation() {
        // This rescue is expected to open ConfirmationActivity, and its intent is passed on so the
        // confirmation screen gets the same extras; the code typed is taken from the last codes
        // row stored for that e-mail.
        val i = opened(forgot("carla@example.com"))
        assertEquals(ConfirmationActivity::class.java.name, i.component!!.className)
        val c = start(ConfirmationActivity::class.java, i)
        type(c, R.id.edtCode, code("carla@example.com"))
        click(c, R.id.btnConfirm)
        assertEquals(LoginActivity::class.java.name, opened(c).component!!.className)
        // The users row with id 3 is expected to be the account just confirmed, so its
        // emailValidated flag must now be true.
        assertTrue(backend.rows("users").first { it["id"].asString == "3" }["emailValidated"].asBoolean)
    }
}
