/*
 * Runs showFrameBottom2Height on the main dispatcher and suspends the caller until it returns.
 */
package net.midemex.ui.main

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainPresenter<*>.showFrameBottom2Job() {
    withContext(Dispatchers.Main) {
        showFrameBottom2Height()
    }
}
