/*
 * Decides whether an account's user info allows access and returns the first failing check as an
 * invalid status with a Portuguese message. Checks run in a fixed order: missing info, auth flag,
 * status text, expiry timestamp, then keywords in the server message. Only if every check passes
 * is the result valid.
 */
package com.belbenix.launcherio2026.util

import com.belbenix.launcherio2026.data.model.UserInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object XtreamAccountValidator {

    fun evaluate(
        userInfo: UserInfo?,
        serverTimestampSec: Long? = null
    ): XtreamAccountStatus {
        if (userInfo == null) {
            return XtreamAccountStatus.Invalid(
                XtreamBlockReason.NOT_FOUND,
                "Lista IPTV não encontrada. Verifique usuário e senha ou renove seu acesso."
            )
        }

        // Only an auth value of exactly "0" after trimming is treated as banned; null or any other
        // value passes on.
        if (userInfo.auth?.trim() == "0") {
            return XtreamAccountStatus.Invalid(
                XtreamBlockReason.BANNED,
                "Sua lista IPTV foi bloqueada. Entre em contato com seu provedor para renovar o acesso."
            )
        }

        val status = userInfo.status?.trim()?.lowercase().orEmpty()
        // Empty status and the literal text "null" count as active, so a missing status never
        // blocks.
        when (status) {
            "active", "", "null" -> Unit
            "expired" -> {
                return XtreamAccountStatus.Invalid(
                    XtreamBlockReason.EXPIRED,
                    "Sua assinatura IPTV está vencida. Renove seu acesso para continuar assistindo."
                )
            }
            "banned", "blocked", "disabled" -> {
                return XtreamAccountStatus.Invalid(
                    XtreamBlockReason.BANNED,
                    "Sua lista IPTV foi bloqueada. Renove seu acesso para liberar novamente."
                )
            }
            else -> {
                // Any other non-empty status, e.g. "suspended", becomes DISABLED and the raw value
                // is shown in the message.
                if (status.isNotEmpty() && status != "active") {
                    return XtreamAccountStatus.Invalid(
                        XtreamBlockReason.DISABLED,
                        "Sua lista IPTV está indisponível ($status). Renove seu acesso."
                    )
                }
            }
        }

        // expDate wins; expiryDate is used only when expDate is blank or "null". Non-numeric or
        // non-positive values skip this check rather than block.
        val expiry = validExpiry(userInfo.expDate) ?: validExpiry(userInfo.expiryDate)
        if (expiry != null) {
            val expiryTs = expiry.toLongOrNull()
            if (expiryTs != null && expiryTs > 0) {
                // The server time is preferred when given; otherwise the device clock in seconds
                // is used.
                val nowTs = serverTimestampSec ?: (System.currentTimeMillis() / 1000)
                // An expiry equal to now already counts as expired, e.g. expiry 1000 with now 1000
                // is blocked.
                if (expiryTs <= nowTs) {
                    return XtreamAccountStatus.Invalid(
                        XtreamBlockReason.EXPIRED,
                        "Sua assinatura IPTV venceu em ${formatExpiry(expiryTs)}. Renove seu acesso para continuar."
                    )
                }
            }
        }

        val msg = userInfo.message?.trim().orEmpty()
        // This is a substring match in any casing, so "Account Expired" triggers DISABLED with the
        // server's own text.
        if (msg.isNotEmpty() && msg.lowercase().run {
                contains("expir") || contains("ban") || contains("invalid")
            }
        ) {
            return XtreamAccountStatus.Invalid(XtreamBlockReason.DISABLED, msg)
        }

        return XtreamAccountStatus.Valid
    }

    /**
     * Returns the trimmed text, or null when it is missing, blank or "null" in any casing.
     */
    private fun validExpiry(raw: String?): String? {
        val trimmed = raw?.trim() ?: return null
        return trimmed.takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }
    }

    /**
     * Converts seconds to milliseconds and formats as day/month/year; any failure yields an empty
     * string.
     */
    private fun formatExpiry(epochSec: Long): String {
        return runCatching {
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
            sdf.format(Date(epochSec * 1000))
        }.getOrDefault("")
    }
}
