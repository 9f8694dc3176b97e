/*
 * Only delegates to calculateFrameBottom2ChildrenHeight and does nothing before or after it.
 */
package net.midemex.ui.main

fun MainPresenter<*>.showFrameBottom2Height() {
    calculateFrameBottom2ChildrenHeight()
}
