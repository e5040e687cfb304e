/*
 * Shows the region selection screen from its layout; the nested view model holds the selected
 * direction as observable text.
 */
package com.torvirex.taximan.regionui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.navigation.ui.AppBarConfiguration
import com.torvirex.taximan.R

class RegionPickActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region_pick)
    }
    class ViewModel() : androidx.lifecycle.ViewModel() {
        /**
         * It starts with no value, so observers receive nothing until one is set.
         */
        val selectedDirection = MutableLiveData<String>()
    }

}
