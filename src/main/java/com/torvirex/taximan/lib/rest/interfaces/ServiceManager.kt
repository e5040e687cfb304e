/*
 * Declares two contracts: one supplies phone and password credentials, the other a base URL.
 */
package com.torvirex.taximan.lib.rest.interfaces

interface ServiceManager {
    interface AuthProvider {
        val phone: String
        val password: String
    }

    interface EndpointConfig {
        val baseUrl: String
    }
}
