package com.obdero.subscriber

/** Typed failure diagnostic with no response body, token, or request values. */
internal class AppFailure(val kind: FailureKind) : Exception("APP_REQUEST_FAILED")
