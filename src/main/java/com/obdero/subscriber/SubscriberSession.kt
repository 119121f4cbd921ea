/*
 * Wraps subscriber API calls around a token store: verify gets a token and saves it, refresh sends
 * the stored token to fetch status, and unlink revokes it on the server before clearing it
 * locally. On an AUTH failure, refresh and unlink clear the token only if it still equals the one
 * sent, so a token saved meanwhile survives.
 */
package com.obdero.subscriber

class SubscriberSession(
    private val api: SubscriberApi,
    private val store: TokenStore,
) {
    fun hasToken(): Boolean = store.read() != null

    fun verify(account: String, surname: String, device: String, version: String): Subscriber {
        val verified = api.verify(account, surname, device, version)
        if (Thread.currentThread().isInterrupted) {
            // An interrupted worker fails closed instead of saving the token.
            throw AppFailure(FailureKind.NETWORK)
        }
        store.save(verified.token)
        return verified.subscriber
    }

    fun refresh(): Subscriber {
        // With no stored token, refresh fails as AUTH without contacting the API.
        val token = store.read() ?: throw AppFailure(FailureKind.AUTH)
        return try {
            api.status(token)
        } catch (failure: AppFailure) {
            if (failure.kind == FailureKind.AUTH) store.clearIfMatches(token)
            throw failure
        }
    }

    fun unlink() {
        // With no stored token, unlink returns quietly.
        val token = store.read() ?: return
        try {
            api.unlink(token)
        } catch (failure: AppFailure) {
            if (failure.kind == FailureKind.AUTH) store.clearIfMatches(token)
            throw failure
        }
        // The local token is cleared only after the server confirmed the unlink.
        store.clearIfMatches(token)
    }
}
