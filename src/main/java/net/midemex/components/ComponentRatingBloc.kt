package net.midemex.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import net.midemex.R

/** One rating block of the ride details: title, stars, level, question, answer, comment, re-rate. */
class ComponentRatingBloc @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.component_rating_bloc, this)
    }
}
