// Stand-in for an obfuscated class of the Capacitor runtime (no registry serves it): a plugin call's data as JSON.
package com.getcapacitor

import org.json.JSONObject

class w_2 : JSONObject() {
    fun e(key: String, value: Any?): w_2 {
        put(key, value)
        return this
    }
}
