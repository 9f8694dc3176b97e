// Stand-in for groupie's Group (com.xwray:groupie, not served): a small working replacement, own code, called members only.
package com.xwray.groupie

/** A run of rows shown by a GroupAdapter. */
interface Group {
    fun getItemCount(): Int
    fun getItem(position: Int): Item<*>
}
