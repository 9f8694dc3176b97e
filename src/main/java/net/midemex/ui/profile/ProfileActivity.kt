/*
 * Loads the signed-in user's personal data, then builds a tab pager whose pages depend on the
 * login. The "modelo_auth_usuario" configuration picks the loader: the PHONE model uses
 * getPerfilDataV2, and any other value uses getPerfilData. Both report to one callback, which
 * builds the pages even after a failure. Permission answers received by the activity are passed on
 * to its fragments.
 */
package net.midemex.ui.profile

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityProfileBinding
import net.midemex.enums.UserAuthModel
import net.midemex.fragments.PersonalInfFragment
import net.midemex.fragments.PersonalPassFragment
import net.midemex.model.PersonalDataModel
import net.midemex.model.ReturnModel
import net.midemex.service.UserService

/** The profile: personal data and password tabs (plus the authorization password when authorized). */
class ProfileActivity : AppCompatActivity() {
    lateinit var binding: ActivityProfileBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val app = application as MvpApp
        val userService = UserService(app.dataManager, app.configService)
        // A failed load still shows the pages after the toast. firstOrNull with a safe cast falls
        // back to a new PersonalDataModel for an empty or mistyped list.
        val callback = { res: ReturnModel ->
            if (!res.success) Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show()
            showPages(res.dataList.firstOrNull() as? PersonalDataModel ?: PersonalDataModel(), userService)
        }
        if (app.configService.getConfigWithName("modelo_auth_usuario") == UserAuthModel.PHONE.type) userService.getPerfilDataV2(callback)
        else userService.getPerfilData(callback)
    }

    private fun showPages(data: PersonalDataModel, userService: UserService) {
        val login = (application as MvpApp).dataManager.getDataLogin()
        // Title resource paired with its fragment. Personal data is always the first page, so the
        // pager holds one to three pages. For example, a non-anonymous login with no
        // pessoaAutorizado gives two tabs: personal data and password.
        val pages = mutableListOf<Pair<Int, Fragment>>(R.string.personal_data to PersonalInfFragment.newInstance(this, data, userService))
        // Only the "anonimo" login type skips the password tab. The same fragment class is created
        // with "portal" here and "aut" below.
        if (login.tipoLogin != "anonimo") pages.add(R.string.tab_password to PersonalPassFragment(this, data, userService, "portal"))
        if (!login.pessoaAutorizado.isNullOrEmpty()) pages.add(R.string.authorization_password to PersonalPassFragment(this, data, userService, "aut"))
        // With this behavior only the visible page reaches the resumed state; the others stop at
        // started.
        binding.pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = pages[position].second
            override fun getCount() = pages.size
            override fun getPageTitle(position: Int) = getString(pages[position].first)
        }
        // Tab labels come from getPageTitle, so they follow the order of pages.
        binding.tabs.setupWithViewPager(binding.pager)
    }

    // The pages ask for permissions through this activity: their answers go on to the pages.
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every attached fragment gets the same call, so each one must check requestCode itself.
        supportFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
