/*
 * Exposes the app title, loaded from resources once when the companion initializes.
 */
package com.bribeza.utils

import com.bribeza.R

class AppStrings{

    companion object {
        @JvmStatic
        val appTitle = ResourceUtils.loadString(R.string.app_title)
    }
}
