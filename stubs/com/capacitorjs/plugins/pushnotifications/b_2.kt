// Stand-in for an obfuscated class of the push-notifications plugin (no registry serves it): the plugin, c its bridge.
package com.capacitorjs.plugins.pushnotifications

class b_2(@JvmField var c: Any?)
