/*
 * Helpers for account tests. user finds a seeded row in the backend's users table by id. login
 * builds a LoginModel from that row, lets the test adjust it, stores it in the app's data manager
 * and marks the session as logged in. The tests call login before start.
 */
package net.midemex.account

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import java.util.UUID
import net.midemex.AppTest
import net.midemex.model.LoginModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A seeded user logged in, screens started once the parameters are in. */
abstract class AccountTestBase : AppTest() {
    fun user(id: String = "1") = backend.rows("users").firstOrNull { it["id"].asString == id }

    fun login(id: String = "1", change: LoginModel.() -> Unit = {}): LoginModel {
        // Throws if no row has that id, so an unknown id fails the test at once.
        val row = user(id)!!
        val login = LoginModel().apply {
            this.id = id
            uuid = UUID.fromString(row["uuid"].asString)
            nome = row["name"].asString
            email = row["email"].asString
            celular = row["phone"].asString
            pais = row["ddi"].asString
            perfil = "1"
            perfil_padrao = "1"
            change()
        }
        app.dataManager.setDataLogin(login)
        app.dataManager.setLoggedIn()
        return login
    }
}
