/*
 * Holds one snapshot of screen state for rendering.
 */
package com.obdero.subscriber

data class UiState(
    val home: Boolean = false,
    val subscriber: Subscriber? = null,
    val busy: Boolean = false,
    val message: UiMessage? = null,
)
