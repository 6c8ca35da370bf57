/*
 * Stores values by key, and subclasses list in availableFields the keys that put accepts; get
 * reads without that check.
 */
package com.jalberix.wialon.data.model.item

abstract class MappedData<K, V> {

    protected val fields = mutableMapOf<K, V>()

    private fun check(key: K) {
        // An unknown key throws IllegalArgumentException, and its message names the class and the
        // allowed keys.
        require(availableFields.contains(key)) {
            "${javaClass.simpleName} doesn't have $key. \nAvailable fields: $availableFields"
        }
    }

    protected abstract val availableFields: Set<K>

    operator fun get(key: K) = fields[key]

    val notNullFields: Map<K, V>
        get() = mutableMapOf<K, V>().apply {
            for ((k, v) in fields) {
                if (fields[k] != null) put(k, v)
            }
        }

    fun put(key: K, value: V) {
        check(key)
        fields[key] = value
    }

    val fieldKeys: Set<K> get() = fields.keys
}
