/*
 * Switches to the main dispatcher, then runs hideFrameBottom2Update and suspends until it returns.
 */
package net.midemex.ui.main

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainPresenter<*>.hideFrameBottom2Job() {
    withContext(Dispatchers.Main) {
        hideFrameBottom2Update()
    }
}
