/*
 * Shows one address line of a route form and turns typing into debounced search requests. setField
 * sets the hint, icon, colour bar and action button for each AddressType, wires the edit and
 * action callbacks, and installs a text watcher. Each change records lastCharTime, cancels the
 * pending search coroutine and starts a new one that waits searchCoolDownMs, then calls funcSearch
 * if canSearch agrees and the text is long enough. Setting executeSearch to false before changing
 * the text skips the search for that one change, and the other methods restyle the field or
 * replace the action after setField has run.
 */
package net.midemex.components

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.midemex.R
import net.midemex.databinding.ComponentAddressFieldBinding
import net.midemex.model.AddressModel
import net.midemex.util.Utils

class ComponentAddressField : LinearLayout {

    /**
     * Property initializers run before either constructor body, so the binding already exists when
     * the constructors set the orientation.
     */
    val binding = ComponentAddressFieldBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    var type = AddressType.INITIAL

    var address = AddressModel("")

    /**
     * Text shorter than this, such as "ab", never reaches funcSearch.
     */
    val MIN_LENGTH_TO_SEARCH = 3

    var lastCharTime: Date? = null

    /**
     * Overwritten by the constructor argument, which also defaults to 700.
     */
    var searchCoolDownMs: Long = 700

    private var searchJob: Job? = null

    /**
     * Callers clear this to mute one text change, and the watcher sets it back to true on that
     * change.
     */
    var executeSearch = true

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        searchCoolDownMs: Long = 700
    ) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL

        this.searchCoolDownMs = searchCoolDownMs
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
        searchCoolDownMs: Long = 700
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        orientation = VERTICAL

        this.searchCoolDownMs = searchCoolDownMs
    }

    fun setField(
        type: AddressType,
        address: AddressModel,
        funcEdit: ((d: AddressModel, v: ComponentAddressField?) -> Unit)?,
        funcAction: ((v: ComponentAddressField?) -> Unit)?,
        funcSearch: (s: String, t: AddressType) -> Unit,
    ) {
        this.type = type
        this.address = address

        // Both colour bars start hidden, so only the branch for the given type shows one.
        binding.addressColorGreen.visibility = INVISIBLE
        binding.addressColorRed.visibility = INVISIBLE

        // The cast assumes the dots sit in a FrameLayout; the margins set below only take effect
        // when the params are assigned back at the end of setField.
        val params = binding.addressDots.layoutParams as FrameLayout.LayoutParams

        when (type) {
            AddressType.INITIAL -> {
                binding.addressAction.visibility = INVISIBLE
                binding.addressColorGreen.visibility = VISIBLE
                binding.addressField.hint = context.resources.getString(R.string.initial_address)
                binding.addressIcon.setImageResource(R.drawable.icon_marker_position)
                params.setMargins(0, 20, 0, 0)
            }
            AddressType.DESTINY -> {
                binding.addressColorRed.visibility = VISIBLE
                binding.addressAction.text = "+"
                binding.addressField.hint = context.resources.getString(R.string.where_going)
                binding.addressAction.visibility = VISIBLE
                binding.addressIcon.setImageResource(R.drawable.icon_marker_position);
                params.setMargins(0, 0, 0, 20)
                binding.addressAction.setOnClickListener {
                    if (funcAction != null) funcAction(this)
                }
            }
            AddressType.POINTS -> {
                binding.addressField.hint = context.resources.getString(R.string.add_stop)
                binding.addressAction.text = "x"
                binding.addressAction.visibility = VISIBLE
                binding.addressIcon.setImageResource(R.drawable.icon_marker_dot)
                binding.addressAction.setOnClickListener {
                    if (funcAction != null) funcAction(this)
                }
            }
            AddressType.NONE -> {
                binding.addressField.hint = ""
                binding.addressAction.visibility = GONE
                binding.addressColorGreen.visibility = GONE
            }
        }

        // This runs before the watcher is added, so the initial text does not start a search
        // through that watcher.
        setAddressName(address.completeAddress)

        binding.addressField.setOnClickListener {
            // Passes the address given to this call, which the lambda captured, even if the
            // address property changes later.
            if (funcEdit != null) funcEdit(address, this)
        }
        // A field that opens the search takes no focus, so the first tap already clicks it.
        binding.addressField.isFocusable = funcEdit == null

        binding.addressField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                if (executeSearch && p0 != null) {
                    lastCharTime = Date()

                    // Example with 700 ms: keys typed at 0 and 300 ms start two jobs; the first is
                    // cancelled, and the second wakes at 1000 ms and runs the search once.
                    searchJob?.cancel()

                    // Search only once typing has paused for the cool-down period
                    searchJob = CoroutineScope(Dispatchers.Main).launch {
                        delay(searchCoolDownMs)
                        if (canSearch() && p0.length >= MIN_LENGTH_TO_SEARCH) {
                            funcSearch(p0.toString(), type)
                        }
                    }
                } else {
                    // A skipped change turns searching back on for the next edit.
                    executeSearch = true
                }
            }
        })

        binding.addressDots.layoutParams = params
    }

    fun hideAction() {
        binding.addressAction.visibility = INVISIBLE
    }

    fun setAddressName(name: String) {
        binding.addressField.setText(name)
    }

    fun selectWholeText() {
        binding.addressField.setSelection(0, binding.addressField.text.length)
    }

    /**
     * Replaces any action listener set by setField with func.
     */
    fun setLastField(func: (v: ComponentAddressField) -> Unit) {
        binding.addressAction.text = "x"
        binding.addressAction.setOnClickListener {
            func(this)
        }
    }

    fun setFieldSelected(hasFocus: Boolean) {
        if (hasFocus) {
            binding.addressField.setBackgroundResource(R.drawable.field_all_bordered)
        } else {
            binding.addressField.setBackgroundResource(R.color.quantum_grey200)
        }
    }

    internal fun canSearch(): Boolean {
        if (lastCharTime == null) {
            return true
        }

        // Blocks a job whose wait ended less than searchCoolDownMs after the last recorded
        // keystroke, as measured by Utils.dateDiffMilliSeconds.
        if (Utils.dateDiffMilliSeconds(Date(), lastCharTime) < searchCoolDownMs) {
            return false
        }

        return true
    }

    fun setFieldOnFocusChange(onFocus: View.OnFocusChangeListener) {
        binding.addressField.onFocusChangeListener = onFocus
    }

}
