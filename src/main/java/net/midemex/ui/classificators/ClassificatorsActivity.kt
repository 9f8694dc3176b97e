/*
 * Shows the classificator form for the authorization in use and checks it before returning. On
 * first creation it loads the fields through UserService behind a progress dialog and stores them
 * in the ClassificatorsFormService object. It then puts a ClassificatorFormFragment into
 * form_container. Confirm reads the answers back from that same object, not from the fragment.
 */
package net.midemex.ui.classificators

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivityClassificatorsBinding
import net.midemex.fragments.ClassificatorFormFragment
import net.midemex.helpers.ProgressDialog
import net.midemex.model.FieldsClassificatorModel
import net.midemex.service.ClassificatorsFormService
import net.midemex.service.UserService
import net.midemex.util.Constants

/**
 * Hosts the classificator form of the authorization in use. Answers RESULT_CLASSIFICATORS_CODE with
 * the filled form kept in ClassificatorsFormService.arrayFormAut; cancels when there are no fields.
 */
class ClassificatorsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityClassificatorsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityClassificatorsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.classificators_title)
        binding.btnConfirm.setOnClickListener { confirm() }
        // On recreation the fragment manager restores the form fragment, so the fields are not
        // loaded again.
        if (savedInstanceState != null) return

        val app = application as MvpApp
        val dialog = ProgressDialog.progressDialog(this)
        dialog.show()
        UserService(app.dataManager, app.configService).listClassificatorFields { returned ->
            dialog.cancel()
            if (!returned.success) {
                // A failed load closes the screen without a result, which the caller sees as
                // RESULT_CANCELED.
                finish()
                return@listClassificatorFields
            }
            ClassificatorsFormService.setFields(returned.dataList.map { it as FieldsClassificatorModel })
            // commitAllowingStateLoss lets the commit go through even when the answer arrives
            // after the activity saved its state.
            supportFragmentManager.beginTransaction().replace(
                R.id.form_container,
                ClassificatorFormFragment.newInstance(ClassificatorsFormService, 0, true)
            ).commitAllowingStateLoss()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    private fun confirm() {
        // A field blocks confirmation only when stObrigatorioCorrida is 1, stVisualizaNaEmissao is
        // "1" or "true" in any case, and dsPessoaCampoLista is null or empty. For example, a field
        // with stObrigatorioCorrida 1 and stVisualizaNaEmissao "0" may stay empty.
        val missing = ClassificatorsFormService.arrayFormAut.flatten().any {
            it.stObrigatorioCorrida == 1 && it.stVisualizaNaEmissao.lowercase() in listOf("1", "true") &&
                it.dsPessoaCampoLista.isNullOrEmpty()
        }
        if (missing) {
            Toast.makeText(this, R.string.fill_required_fields, Toast.LENGTH_SHORT).show()
            return
        }
        setResult(Constants.RESULT_CLASSIFICATORS_CODE)
        finish()
    }
}
