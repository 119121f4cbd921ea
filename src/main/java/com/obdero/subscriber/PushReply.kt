/*
 * Registration outcomes: accepted, retry later, or authorization failure.
 */
package com.obdero.subscriber

enum class PushReply { SUCCESS, RETRY, AUTH }
