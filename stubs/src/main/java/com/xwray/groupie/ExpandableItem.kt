// Stand-in for groupie's ExpandableItem (com.xwray:groupie, not served): a small working replacement, own code.
package com.xwray.groupie

/** The parent row of an ExpandableGroup, told its group when added to it. */
interface ExpandableItem {
    fun setExpandableGroup(onToggleListener: ExpandableGroup)
}
