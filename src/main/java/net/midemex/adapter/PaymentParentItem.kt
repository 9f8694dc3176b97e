/*
 * Binds one payment row in a Groupie list that can also be the parent of an expandable group. bind
 * first resets the row's views, then picks one of three layouts from the PaymentModel: a
 * collapsible parent when its first item's method is marked as a child, a plain header, or a
 * selectable method that passes its PaymentMethod to onClickListener. The ExpandableGroup given
 * through setExpandableGroup is state shared by bind and the click handler, which both read it to
 * toggle expansion and set the arrow's rotation.
 */
package net.midemex.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import net.midemex.R
import net.midemex.model.PaymentMethod
import net.midemex.model.PaymentModel

class PaymentParentItem(
    private val paymentModel: PaymentModel,
    private val onClickListener: (PaymentMethod) -> Unit
) : Item<GroupieViewHolder>(), ExpandableItem {

    /**
     * Must be set through setExpandableGroup before bind takes the collapsible branch, because
     * reading it earlier throws.
     */
    private lateinit var expandableGroup: ExpandableGroup

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val view = viewHolder.itemView

        val parentTextView: TextView = view.findViewById(R.id.textPaymentParent)
        val infoPaymentParent: TextView = view.findViewById(R.id.textInfoPaymentParent)
        val paymentArrow: ImageView = view.findViewById(R.id.imagePaymentParent)
        val paymentIcon: ImageView = view.findViewById(R.id.imagePaymentIcon)
        val paymentLayout: LinearLayout = view.findViewById(R.id.layoutParent)

        parentTextView.text = paymentModel.title
        // Recycled rows keep their earlier visibility and rotation, so every bind starts from a
        // hidden info line, icon and arrow.
        infoPaymentParent.visibility = View.GONE
        paymentArrow.visibility = View.INVISIBLE
        paymentArrow.rotation = 0f
        paymentIcon.visibility = View.GONE

        // Only the first item decides the mode, and an empty items list never makes the row
        // collapsible.
        val hasChild = if (paymentModel.items.isNotEmpty()) {
            paymentModel.items[0].method.isChild
        } else {
            false
        }

        if (hasChild) {
            paymentArrow.visibility = View.VISIBLE
            paymentArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            // Restores the arrow for the current state when the row is bound again: 180 degrees
            // when expanded, 0 when collapsed.
            paymentArrow.rotation = if (expandableGroup.isExpanded) 180f else 0f

            val method = paymentModel.items[0].method

            // Looks up a drawable by the name stored in imageClass; an unknown name yields 0,
            // which leaves the icon blank.
            val drawableResourceId: Int = view.context.resources.getIdentifier(
                method.imageClass, "drawable", view.context.packageName
            )

            paymentIcon.visibility = View.VISIBLE
            paymentIcon.setImageResource(drawableResourceId)

            paymentLayout.setOnClickListener {
                // Toggling first means isExpanded below already holds the new state, so the arrow
                // animates toward it.
                expandableGroup.onToggleExpanded()
                paymentArrow
                    .animate()
                    .rotation(
                        if (expandableGroup.isExpanded) 180f else 0f
                    )
            }
        } else {
            if (paymentModel.isHeader) {
                paymentLayout.setPadding(22, 22, 16, 16)
                paymentLayout.setOnClickListener(null)
            } else {
                // Falls back to the first item's method, so a non-header model with no method
                // needs at least one item or first() throws.
                val method = paymentModel.method ?: paymentModel.items.first().method

                val drawableResourceId: Int = view.context.resources.getIdentifier(
                    method.imageClass, "drawable", view.context.packageName
                )

                paymentIcon.visibility = View.VISIBLE
                paymentIcon.setImageResource(drawableResourceId)

                paymentLayout.setOnClickListener {
                    onClickListener(method)
                }

                when {
                    (method.cdFormaPagamento == 9 && method.stCartaoCreditoAPP != "1") && method.dsFormaPagamentoObs.isNullOrEmpty() -> {
                        // Reached when cdFormaPagamento is 9, stCartaoCreditoAPP is not "1" and
                        // there is no observation text; the row then prompts to register a card
                        // and shows a right arrow, otherwise any observation text is shown and
                        // with none the info line stays hidden.
                        infoPaymentParent.visibility = View.VISIBLE
                        infoPaymentParent.text = view.context.getString(R.string.register_a_card)

                        paymentArrow.visibility = View.VISIBLE
                        paymentArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp)
                    }
                    !method.dsFormaPagamentoObs.isNullOrEmpty() -> {
                        infoPaymentParent.visibility = View.VISIBLE
                        infoPaymentParent.text = method.dsFormaPagamentoObs
                    }
                }
            }
        }
    }

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        this.expandableGroup = onToggleListener
    }

    override fun getLayout(): Int {
        return R.layout.list_item_payment_parent
    }
}
