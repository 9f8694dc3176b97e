/*
 * Marker interface for the payment screen's view; declares no methods.
 */
package net.midemex.ui.payment

interface PaymentMvpView
