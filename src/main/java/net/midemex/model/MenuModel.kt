package net.midemex.model

import android.view.MenuItem

/** A drawer item by its server code; the server's copy carries the badge count nrNotifica. */
class MenuModel(val cdMenu: Int, @Transient val menuItem: MenuItem? = null, val nrNotifica: Int = 0)
