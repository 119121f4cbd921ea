/*
 * Keeps a per-token set of dismissed inbox ids in one JSON file that survives restarts but is left
 * out of backups. save writes a hash of the token with the ids, and read returns them only when
 * that hash matches, so another token sees an empty set.
 */
package com.obdero.subscriber

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

class InboxPending(context: Context) {
    private val file = AtomicFile(File(context.noBackupFilesDir, "inbox-dismissals.json"))

    /**
     * Hex SHA-256 of the token, 64 lowercase characters; the token itself is never written.
     */
    private fun owner(token: String): String = MessageDigest.getInstance("SHA-256")
        .digest(token.toByteArray()).joinToString("") { "%02x".format(it) }

    @Synchronized fun read(token: String): MutableSet<String> {
        if (!file.baseFile.exists()) return mutableSetOf()
        val bytes = file.openRead().use { it.readBytes() }
        require(bytes.size <= 32 * 1024)
        val json = JSONObject(String(bytes))
        // A file saved under another token reads as empty rather than failing.
        if (json.getString("owner") != owner(token)) return mutableSetOf()
        val array = json.getJSONArray("ids")
        require(array.length() <= 1000)
        return MutableList(array.length()) { array.getString(it).also { id ->
            require(validInboxId(id))
        } }.toMutableSet()
    }

    @Synchronized fun save(token: String, ids: Set<String>) {
        require(ids.size <= 1000 && ids.all(::validInboxId))
        val bytes = JSONObject()
            .put("owner", owner(token))
            .put("ids", JSONArray(ids.toList()))
            .toString().toByteArray()
        val out = file.startWrite()
        try {
            out.write(bytes)
            file.finishWrite(out)
        } catch (error: Exception) {
            file.failWrite(out)
            throw error
        }
    }
}
