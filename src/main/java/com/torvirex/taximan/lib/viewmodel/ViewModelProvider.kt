/*
 * Creates view models by reflection and hands them state from the source activity: its intent goes
 * to Persistable models first, then the activity itself goes to ViewModelInitializable ones.
 */
package com.torvirex.taximan.lib.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel

class ViewModelProvider {

    open class Factory : androidx.lifecycle.ViewModelProvider.Factory {
        /**
         * Set only by newFromActivity; a Factory built directly throws in create once either hook
         * needs the activity.
         */
        private lateinit var fromActivity: Activity

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Needs a public no-argument constructor on the view model class.
            val instance = modelClass.newInstance()
            if (instance is Persistable) {
                instance.readFrom(fromActivity.intent)
            }

            if (instance is ViewModelInitializable) {
                instance.initialize(fromActivity)
            }

            return instance as T
        }

        companion object {
            @JvmStatic
            fun newFromActivity(from: Activity) : Factory {
                val f = Factory()
                f.fromActivity = from
                return f
            }
        }
    }
}
