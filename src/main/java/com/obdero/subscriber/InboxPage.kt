/*
 * Turns a JSON inbox response into a validated page of notifications. parse checks the count and
 * row limit, sends each row through parseItem, and keeps the next cursor only when validInboxId
 * accepts it. A failure outside a single row becomes an AppFailure of kind SERVER.
 */
package com.obdero.subscriber

import org.json.JSONObject

data class InboxPage(
    val items: List<InboxItem>,
    val count: Int,
    val next: String?
) {
    companion object {
        fun parse(json: JSONObject): InboxPage {
            try {
                val count = json.getInt("active_count")
                require(count >= 0)
                val array = json.getJSONArray("notifications")
                // More than 25 rows rejects the whole page rather than trimming it.
                require(array.length() <= 25)
                val items = mutableListOf<InboxItem>()
                for (i in 0 until array.length()) {
                    try {
                        val item = parseItem(array.getJSONObject(i))
                        // Duplicate ids keep the first row; a row that throws is skipped alone.
                        if (item != null && items.none { it.id == item.id }) items.add(item)
                    } catch (_: Exception) { /* drop only malformed row */ }
                }
                val next = if (json.isNull("next_before_id")) null else json.getString("next_before_id")
                // A cursor that fails validInboxId becomes null instead of failing the page.
                return InboxPage(items, count, next.takeIf { it?.run { validInboxId(this) } == true })
            } catch (e: Exception) {
                throw AppFailure(FailureKind.SERVER)
            }
        }

        private fun parseItem(row: JSONObject): InboxItem {
            val id = row.getString("id")
            require(validInboxId(id))
            val title = row.getString("title")
            require(title.isNotBlank() && title.length <= 200)
            val text = row.getString("body")
            require(text.isNotBlank() && text.length <= 1000)
            val created = row.getString("created_at")
            val image = if (row.has("image_url") && !row.isNull("image_url")) {
                // A whitespace-only image_url counts as absent.
                row.optString("image_url", "").trim().ifEmpty { null }
            } else null
            return InboxItem(
                id = id,
                title = title,
                body = text,
                createdAt = created,
                imageUrl = image?.takeIf {
                    // Any other image path becomes null while the item is still kept.
                    it.matches(
                        Regex(
                            "^/uploads/subscriber-notifications/" +
                                "[a-f0-9]{48}\\.webp$"
                        )
                    )
                }
            )
        }
    }
}
