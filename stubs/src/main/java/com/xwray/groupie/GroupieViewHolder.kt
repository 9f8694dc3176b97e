// Stand-in for groupie's GroupieViewHolder (com.xwray:groupie, not served): a small working replacement, own code.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
