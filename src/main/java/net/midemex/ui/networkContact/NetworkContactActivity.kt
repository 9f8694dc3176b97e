/*
 * Opens a screen showing network contact information for one person. It inflates its view binding
 * and builds a presenter on the application's shared DataManager, attaching itself as the view
 * before setting up the toolbar. It then reads the "cdPessoa" extra and passes it to the
 * presenter's getNetworkInfo, which does the loading. The Up button only finishes the activity.
 */
package net.midemex.ui.networkContact

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityNetworkContactBinding

class NetworkContactActivity : AppCompatActivity(), NetworkContactMvpView {

    private lateinit var mNetworkContactPresenter: NetworkContactPresenter<NetworkContactMvpView>
    lateinit var binding: ActivityNetworkContactBinding
    private lateinit var dataManager: DataManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNetworkContactBinding.inflate(layoutInflater, null, false)
        val view: View = binding.root
        setContentView(view)
        dataManager = (application as MvpApp).dataManager
        mNetworkContactPresenter = NetworkContactPresenter(dataManager)
        // Attached here, before getNetworkInfo runs at the end of onCreate, so the presenter
        // already has this view when loading starts.
        mNetworkContactPresenter.onAttach(this)
        val myToolbar = binding.toolbar
        setSupportActionBar(myToolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeButtonEnabled(true)
            ab.setTitle(getString(R.string.network_contact))
        }
        // A missing "cdPessoa" extra falls back to 0, and that 0 is passed on to the presenter
        // unchanged.
        val cdPessoa = intent.getIntExtra("cdPessoa", 0)
        mNetworkContactPresenter.getNetworkInfo(cdPessoa, this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
