/*
 * Supplies login credentials from a private SharedPreferences file, and refuses construction
 * unless the user is logged in or may use the app without login.
 */
package com.torvirex.taximan.lib.rest

import android.content.Context
import android.content.SharedPreferences

import com.torvirex.taximan.lib.rest.interfaces.ServiceManager

open class SharedPreferencesAuthProvider(context: Context, filename: String) :
    ServiceManager.AuthProvider {

    val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)

    init {
        // LoggedIn must be true; otherwise the mere presence of the UseWithoutLogin key, whatever
        // its value, is enough.
        if (!prefs.contains("LoggedIn") || !prefs.getBoolean("LoggedIn", false)) {
            if (!prefs.contains("UseWithoutLogin")) {
                throw NotLoggedInException()
            }
        }
    }

    /**
     * Missing values read as empty strings.
     */
    override val password: String
        get() = prefs.getString("password", "") ?: ""

    override val phone: String
        get() = prefs.getString("username", "") ?: ""

    class NotLoggedInException : RuntimeException()
}
