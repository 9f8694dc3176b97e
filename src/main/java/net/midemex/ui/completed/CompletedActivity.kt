/*
 * Shows a filterable list of completed rides, where the date and status spinners, a
 * custom-interval dialog and a date picker all write the filter into the shared CompletedPresenter
 * and then call getCompletedRides. That method puts the current interval on the filter button and
 * asks the presenter to load the rides. The presenter must be built and attached in onCreate
 * before setSpinners installs its listeners or any load runs, because every path reads the
 * lateinit presenter. Results come back through the CompletedMvpView callbacks and
 * updateListItensCount.
 */
package net.midemex.ui.completed

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityCompletedBinding
import net.midemex.util.Constants
import net.midemex.util.Utils

class CompletedActivity: AppCompatActivity(), CompletedMvpView {

    internal lateinit var mCompletedPresenter: CompletedPresenter<CompletedMvpView>
    /**
     * Stays false until the date spinner's first selection event, so the selection Android reports
     * when the adapter is attached does not overwrite the month-start filter set in onCreate.
     */
    var loaded: Boolean = false
    /**
     * Labels for the date spinner, in an order that must match the position cases in its listener,
     * for example position 5 opens the interval dialog.
     */
    private lateinit var dates:Array<String>

    private lateinit var dataManager: DataManager

    lateinit var binding: ActivityCompletedBinding

    /**
     * Status spinner labels; positions 0 to 2 map to the status strings in the status listener.
     */
    private lateinit var status: Array<String>

    public override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompletedBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        // Only on releases newer than UPSIDE_DOWN_CAKE, the frame's bottom margin is set to the
        // system bar inset so its content stays clear of the bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.frame) { v, insets ->
                val systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                )
                val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
                mlp.bottomMargin = systemBars.bottom
                v.layoutParams = mlp


                // Returning CONSUMED stops these insets from being passed on to child views.
                WindowInsetsCompat.CONSUMED
            }
        }
        dates = arrayOf(
            resources.getString(R.string.yesterday),
            resources.getString(R.string.last_7_days),
            resources.getString(R.string.last_30_days),
            resources.getString(R.string.this_month),
            resources.getString(R.string.last_month),
            resources.getString(R.string.date_interval))
        status = arrayOf(
            resources.getString(R.string.select),
            resources.getString(R.string.completed),
            resources.getString(R.string.cancels))

        // View.setPadding takes raw pixels, so this gap changes in size with screen density.
        binding.listRecyclerview.setPadding(28,28,28,28)
        dataManager = (application as MvpApp).dataManager
        // The presenter is created and attached before any load, and initialDate is given a
        // start-of-month value, so the first getCompletedRides below has a start date to show.
        mCompletedPresenter = CompletedPresenter(dataManager)
        mCompletedPresenter.onAttach(this)
        mCompletedPresenter.initialDate = Utils.getDates(0, "01/MM/yyyy")

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }



        // This first load uses the default status and the initial date, since the date spinner's
        // first event is skipped through loaded.
        getCompletedRides()
        setSpinners()
        // The filter button, which shows the interval, simply opens the date spinner.
        binding.btnFilters.setOnClickListener {
                binding.dateSpinner.performClick()

        }
    }

    /**
     * Spinner Select Period
     */
    private fun setSpinners(){
        val dateAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dates)
        val statusAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, status)

        // Layout para quando a lista aparecer
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.dateSpinner.setAdapter(dateAdapter)
        binding.statusSpinner.setAdapter(statusAdapter)

        binding.dateSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The first call does nothing, and every later selection sets the presenter dates
                // and reloads.
                if (loaded) {
                    when (position) {
                        0 -> {
                            // Yesterday is both the start and the end, so that one day is covered.
                            mCompletedPresenter.initialDate = Utils.getDates(-1, "dd/MM/yyyy")
                            mCompletedPresenter.finalDate = Utils.getDates(-1, "dd/MM/yyyy")
                        }
                        1 //7 dias
                        -> {
                            mCompletedPresenter.initialDate = Utils.getDates(-7, "dd/MM/yyyy")
                            mCompletedPresenter.finalDate = Utils.getDates(0, "dd/MM/yyyy")
                        }
                        2 //30 dias
                            -> {
                            mCompletedPresenter.initialDate = Utils.getDates(-30, "dd/MM/yyyy")
                            mCompletedPresenter.finalDate = Utils.getDates(0, "dd/MM/yyyy")
                        }
                        3 //este mes
                            -> {
                            mCompletedPresenter.initialDate = Utils.getDates(0, "01/MM/yyyy")
                            mCompletedPresenter.finalDate = Utils.getDates(0, "dd/MM/yyyy")
                        }
                        4 //ultimo mes
                            -> {
                            // Today minus its day of month is the last day of the previous month.
                            mCompletedPresenter.initialDate = Utils.getDates(-Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "01/MM/yyyy")
                            // Both dates use the same offset back into the previous month, with
                            // the day forced to 01 for the start and kept as the real day for the
                            // end.
                            mCompletedPresenter.finalDate = Utils.getDates(-Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "dd/MM/yyyy")
                        }
                        5//mes personalizado
                            -> {
                            // The dialog does not block, so the getCompletedRides below still runs
                            // at once with the earlier dates, and confirming the dialog loads
                            // again with the chosen ones.
                            openDialogDates()
                        }
                    }
                    getCompletedRides()
                }
                loaded = true
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })


        // This listener has no loaded check, so the selection Android reports when the adapter is
        // attached also sets an empty status and starts a load.
        binding.statusSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position 0, the select label, clears the status filter with an empty string,
                // while positions 1 and 2 send fixed codes to the presenter.
                when(position){
                    0->{ mCompletedPresenter.status = "" }
                    1->{mCompletedPresenter.status = "5"}
                    2->{mCompletedPresenter.status = "0"}
                }

                getCompletedRides()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })
    }
    /**
     * Toolbar Navigation - Click Listener
     * */
    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        val id = item.itemId
        // The toolbar's up arrow closes this screen without setting a result.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openDialogDates(){
        // Its two text fields are filled only through clickDataPicker, which writes dates as
        // dd/MM/yyyy, the same format the spinner cases use.
        val viewEdit: View = getLayoutInflater().inflate(R.layout.form_select_interval, null)
        val date_initial: EditText = viewEdit.findViewById(R.id.txtInitial)
        val date_final: EditText = viewEdit.findViewById(R.id.txtFinal)
        date_initial.setOnClickListener{ clickDataPicker(date_initial)}
        date_final.setOnClickListener{ clickDataPicker(date_final)}
        val title: String = getResources().getString(R.string.select)
        val message: String = getResources().getString(R.string.select_date)

        val confirm:String =getResources().getString(R.string.filter)
        val cancel:String=getResources().getString(R.string.cancel)

        // The confirm callback copies both fields into the presenter as they are, empty ones
        // included, and reloads, while cancel does nothing and keeps the current filter.
        Utils.showViewDialog(this,title, message, null,viewEdit,
        confirm,cancel,
            {
                // aplica o intervalo escolhido
                mCompletedPresenter.initialDate = date_initial.text.toString()
                mCompletedPresenter.finalDate = date_final.text.toString()
                getCompletedRides()
            },
            {})
    }

    /**
     * Opens a date picker on today's date and writes the chosen day into the given field with a
     * two-digit day and month.
     */
    fun clickDataPicker(textView: EditText) {
        val c: Calendar = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR).toString()
        // Calendar.MONTH counts from zero, and DatePickerDialog also expects a month from zero, so
        // the value is passed on without change.
        var mMonth = c.get(Calendar.MONTH).toString()
        var mDay = c.get(Calendar.DAY_OF_MONTH).toString()
        val dpd = DatePickerDialog(this,
            { view, year, monthOfYear, dayOfMonth -> //formatando a data pois em android o mes comeca com zero

                val sdf = SimpleDateFormat("dd/MM/yyyy")
                mDay = if (dayOfMonth < 10) {
                    "0$dayOfMonth"
                } else {
                    dayOfMonth.toString()
                }
                // The picker gives a month from zero, so adding 1 turns monthOfYear 2 with
                // dayOfMonth 5 into the text 05/03/ followed by the year.
                val monthR = monthOfYear + 1
                mMonth = if (monthR < 10) {
                    "0$monthR"
                } else {
                    monthR.toString()
                }
                //imprimir data completa
                val date = "$mDay/$mMonth/$year"
                textView.setText(date)
            },
            Integer.parseInt(mYear), Integer.parseInt(mMonth),
            Integer.parseInt(mDay)
        )

        dpd.show()
    }

    /**
     * Mostra o intervalo selecionado no botao de filtro
     * e pede a lista ao presenter
     */
    internal fun getCompletedRides() {
        // The label reads the initial date, the ultil_to string, then the final date.
        val interval = mCompletedPresenter.initialDate + " " + resources.getString(R.string.ultil_to) + " " + mCompletedPresenter.finalDate
        binding.btnFilters.text = interval
        // The activity is passed as the context for the request, and the results come back through
        // the view callbacks.
        mCompletedPresenter.getCompletedRides(this)
    }

    /**
     * Gives the ride id back as a string extra named idRide together with RESULT_IN_PROGRESS_CODE,
     * then closes, so the activity that started this one for a result gets them.
     */
    override fun closeRunnig(msg: String, idRide: Int) {
        val resultIntent = Intent()
        resultIntent.putExtra("idRide",idRide.toString())
        setResult(Constants.RESULT_IN_PROGRESS_CODE, resultIntent)
        finish()
    }

    fun updateListItensCount(qty:Int){

        binding.listFooter.updateTotalItens(qty.toString())
        // A count of zero hides the footer entirely, and any other count shows it with the total.
        if(qty==0){
            binding.listFooter.visibility = View.GONE
        }else{
            binding.listFooter.visibility = View.VISIBLE
        }
    }
}
