/*
 * Holds one inbox entry as a data class; only imageUrl may be null.
 */
package com.obdero.subscriber

data class InboxItem(val id: String, val title: String, val body: String, val createdAt: String, val imageUrl: String?)
