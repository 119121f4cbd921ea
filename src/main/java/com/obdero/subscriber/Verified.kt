/*
 * Pairs a new token with its subscriber, and toString hides both, so string conversion never
 * reveals the token.
 */
package com.obdero.subscriber

class Verified(val token: String, val subscriber: Subscriber) {
    override fun toString(): String = "Verified(REDACTED)"
}
