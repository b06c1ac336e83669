package com.belbenix.launcherio2026.util

import com.belbenix.launcherio2026.data.model.UserInfo
import com.belbenix.launcherio2026.util.XtreamAccountStatus.Valid
import com.belbenix.launcherio2026.util.XtreamBlockReason.BANNED
import com.belbenix.launcherio2026.util.XtreamBlockReason.DISABLED
import com.belbenix.launcherio2026.util.XtreamBlockReason.EXPIRED
import com.belbenix.launcherio2026.util.XtreamBlockReason.NOT_FOUND
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class XtreamAccountValidatorTest {

    /**
     * Maps a Valid result to null, so assertions can compare reasons only.
     */
    private fun reason(info: UserInfo?, now: Long? = null) =
        (XtreamAccountValidator.evaluate(info, now) as? XtreamAccountStatus.Invalid)?.reason

    @Test
    fun authZeroAndStatusesDecide() {
        assertEquals(NOT_FOUND, reason(null))
        // auth " 0 " is trimmed and blocks as BANNED even when the status is Active.
        assertEquals(BANNED, reason(UserInfo(auth = " 0 ", status = "Active")))
        // A blank status, the text "null" and a null status all pass like Active.
        for (ok in listOf("Active", " ", "null", null)) assertEquals("$ok", null, reason(UserInfo(auth = "1", status = ok)))
        assertEquals(EXPIRED, reason(UserInfo(status = " Expired ")))
        // The status DISABLED maps to the BANNED reason, compared case-insensitively, not to the
        // DISABLED reason.
        for (s in listOf("banned", "Blocked", "DISABLED")) assertEquals(s, BANNED, reason(UserInfo(status = s)))
        val other = XtreamAccountValidator.evaluate(UserInfo(status = "Suspended")) as XtreamAccountStatus.Invalid
        assertEquals(DISABLED, other.reason)
        // An unknown status gives DISABLED, and the message names the status in lower case and in
        // parentheses.
        assertTrue(other.message, "(suspended)" in other.message)
    }

    @Test
    fun expiryIsJudgedAgainstServerTimeFirst() {
        // An expiry equal to the current time already counts as expired.
        assertEquals(EXPIRED, reason(UserInfo(expDate = "1000"), 1000))
        assertEquals(null, reason(UserInfo(expDate = "1001"), 1000))
        // The server's clock wins over the device's, both ways.
        assertEquals(null, reason(UserInfo(expDate = "100"), 50))
        assertEquals(EXPIRED, reason(UserInfo(expDate = "4102444800"), 4102444801))
        // Without a server time, 1000 is compared with the device clock, which is far past it.
        assertEquals(EXPIRED, reason(UserInfo(expDate = "1000")))
        // An expDate of "null" falls back to expiryDate, and 500 is not after 1000.
        assertEquals(EXPIRED, reason(UserInfo(expDate = "null", expiryDate = "500"), 1000))
        // Non-numeric, zero or blank dates are ignored rather than treated as expired.
        for (ignored in listOf("abc", "0", " ")) assertEquals(ignored, null, reason(UserInfo(expDate = ignored), 1000))
    }

    @Test
    fun messageWordsBlock() {
        for (m in listOf("Account EXPIRED", "Banned user", "invalid credentials")) {
            // These words block as DISABLED even when they say expired or banned, and the message
            // is returned trimmed.
            assertEquals(XtreamAccountStatus.Invalid(DISABLED, m), XtreamAccountValidator.evaluate(UserInfo(message = " $m ")))
        }
        assertEquals(Valid, XtreamAccountValidator.evaluate(UserInfo(status = "Active", message = "Welcome")))
    }
}
