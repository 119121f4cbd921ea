/*
 * Sync states: missing device or token, retry due, registered, device cleared.
 */
package com.obdero.subscriber

enum class PushState { WAITING, PENDING, READY, AUTH }
