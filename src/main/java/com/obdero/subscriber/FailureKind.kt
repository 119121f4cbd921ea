/*
 * Names six failure categories as an enum with no data or behaviour.
 */
package com.obdero.subscriber

internal enum class FailureKind { AUTH, NETWORK, SERVER, RATE_LIMIT, STORAGE, ALREADY_LINKED }
