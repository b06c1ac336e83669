package com.belbenix.launcherio2026.util

import java.security.MessageDigest

/**
 * Each byte becomes two hex digits, so the result is always 64 characters.
 */
object HashUtil {

    /** SHA-256 do texto em UTF-8, em hexadecimal minúsculo. */
    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
