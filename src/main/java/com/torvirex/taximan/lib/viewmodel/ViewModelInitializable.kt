/*
 * Lets a view model receive the activity right after the factory creates it.
 */
package com.torvirex.taximan.lib.viewmodel

import android.app.Activity

interface ViewModelInitializable {
    fun initialize(activity: Activity)
}
