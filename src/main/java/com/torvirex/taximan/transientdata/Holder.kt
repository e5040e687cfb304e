/*
 * Shares one process-wide LiveData of region JSON across components.
 */
package com.torvirex.taximan.transientdata

import androidx.lifecycle.MutableLiveData
import org.json.JSONObject

class Holder {
    companion object {
        public val regions : MutableLiveData<JSONObject> = MutableLiveData()
    }


}
