/*
 * Lets the user pick one value for a classificator form field and returns it to the caller.
 * onCreate finds the field in ClassificatorsFormService.arrayFormAut and any parent field that
 * names it as campoFilho. It then loads all classificator values once and keeps the matching ones
 * in values. Typing in the filter narrows values into shown, which the inner adapter reads
 * directly, so every change to shown must be followed by notifyDataSetChanged. Tapping a row sends
 * back its fields with the field index.
 */
package net.midemex.ui.searchAut

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.databinding.ActivitySearchAutBinding
import net.midemex.databinding.ItemAddressBinding
import net.midemex.model.RideFieldsClassModel
import net.midemex.service.ClassificatorsFormService
import net.midemex.service.UserService
import net.midemex.util.Constants

/**
 * Picks a value of a classificator list field (extras currentPage, index); a child field lists only
 * the values under its parent's choice. Answers 21 with the value, its balance and index.
 */
class SearchAutActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySearchAutBinding
    /**
     * values holds the field's entries after the load filter; shown holds those whose text
     * contains the filter text.
     */
    private var values: List<RideFieldsClassModel> = listOf()
    private var shown: List<RideFieldsClassModel> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchAutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both extras default to 0, so missing extras open the first field of the first page.
        val page = intent.getIntExtra("currentPage", 0)
        val index = intent.getIntExtra("index", 0)
        // Out-of-range page or index throws here; the caller must pass existing form positions.
        val form = ClassificatorsFormService.arrayFormAut[page]
        val field = form[index]
        // campoFilho 0 means no child. Without the != 0 check, opening index 0 would take any
        // childless field as its parent.
        val parent = form.firstOrNull { it.campoFilho != 0 && it.campoFilho == index }
        supportActionBar?.title = field.dsCampo

        binding.listItems.layoutManager = LinearLayoutManager(this)
        binding.listItems.adapter = Adapter { choose(it, index) }
        binding.edtFilter.doAfterTextChanged { show() }

        val app = application as MvpApp
        binding.progressBar.visibility = View.VISIBLE
        UserService(app.dataManager, app.configService).listClassificatorRide { returned ->
            binding.progressBar.visibility = View.GONE
            values = returned.dataList.map { it as RideFieldsClassModel }.filter {
                // With a parent, only entries whose cdPessoaCampoListaPai equals the parent form
                // entry's cdPessoaCampoLista stay.
                it.cdCampo == field.cdCampo && (parent == null || it.cdPessoaCampoListaPai == parent.cdPessoaCampoLista)
            }
            show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    private fun show() {
        val text = binding.edtFilter.text.toString()
        // Case-insensitive substring match: "north" keeps "North Branch", and an empty filter
        // keeps every value.
        shown = values.filter { it.dsPessoaCampoLista.contains(text, true) }
        // The adapter is set in onCreate before the filter listener or the load callback can call
        // this.
        binding.listItems.adapter!!.notifyDataSetChanged()
    }

    private fun choose(value: RideFieldsClassModel, index: Int) {
        val data = Intent()
        data.putExtra("cdPessoaCampoLista", value.cdPessoaCampoLista)
        data.putExtra("dsPessoaCampoLista", value.dsPessoaCampoLista)
        data.putExtra("stSaldo", value.stSaldo)
        data.putExtra("vlSaldo", value.vlSaldo)
        // The index tells the caller which form field to fill.
        data.putExtra("index", index)
        setResult(Constants.RESULT_SEARCH_CODE, data)
        finish()
    }

    /**
     * As an inner class it reads shown from the activity and keeps no list of its own.
     */
    private inner class Adapter(val onClick: (RideFieldsClassModel) -> Unit) :
        RecyclerView.Adapter<Adapter.Holder>() {
        inner class Holder(val binding: ItemAddressBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemAddressBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = shown.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val value = shown[position]
            holder.binding.addressTitle.text = value.dsPessoaCampoLista
            holder.binding.addressSubtitle.text =
                if (value.stSaldo == 1) getString(R.string.balance, value.vlSaldo) else ""
            // The listener is replaced on each bind, so a reused holder reports its current value.
            holder.itemView.setOnClickListener { onClick(value) }
        }
    }
}
