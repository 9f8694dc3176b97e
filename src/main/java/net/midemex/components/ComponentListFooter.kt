package net.midemex.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import net.midemex.R

/** Footer of a list showing its item count. */
class ComponentListFooter @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.component_list_footer, this)
    }

    /** Callers may be on any thread, so the text is set on the view's own thread. */
    fun updateTotalItens(total: String) {
        post { findViewById<TextView>(R.id.textTotal).text = context.getString(R.string.total_itens, total) }
    }
}
