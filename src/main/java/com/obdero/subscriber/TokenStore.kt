/*
 * Abstracts token storage, and clearIfMatches holds the store's monitor across both the compare
 * and the clear.
 */
package com.obdero.subscriber

interface TokenStore {
    fun read(): String?

    @Throws(AppFailure::class)
    fun save(token: String)
    fun clear()

    fun clearIfMatches(expected: String): Boolean = synchronized(this) {
        (read() == expected).also { if (it) clear() }
    }
}
