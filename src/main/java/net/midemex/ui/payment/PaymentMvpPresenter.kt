/*
 * Presenter contract for the payment screen: loading payments into the given activity.
 */
package net.midemex.ui.payment

interface PaymentMvpPresenter<V : PaymentMvpView> {
    fun getPayments(activity: PaymentActivity)
}
