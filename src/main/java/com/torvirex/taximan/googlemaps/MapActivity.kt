/*
 * Declares an activity that adds nothing to BaseAppCompatActivity.
 */
package com.torvirex.taximan.googlemaps

import com.torvirex.taximan.BaseAppCompatActivity

class MapActivity : BaseAppCompatActivity()
