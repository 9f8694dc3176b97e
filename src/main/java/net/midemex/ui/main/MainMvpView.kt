/*
 * Declares the single callback the main presenter uses to report errors to its view.
 */
package net.midemex.ui.main

interface MainMvpView {
    fun errorResponse(msg: String)
}
