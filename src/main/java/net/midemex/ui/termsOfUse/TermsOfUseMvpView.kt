/*
 * View contract for the terms of use screen, with one callback opening the main screen.
 */
package net.midemex.ui.termsOfUse

interface TermsOfUseMvpView {
    fun openMainActivity()
}
