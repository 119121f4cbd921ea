package com.obdero.subscriber

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : PortalHost() {
    @Test fun startShowsVerificationAndEmptyFieldsSendNothing() {
        val activity = launch()
        assertTrue(activity.shown(R.id.verificationPanel))
        assertFalse(activity.shown(R.id.homePanel))
        activity.verify("100245", "  ")
        assertEquals(activity.getString(R.string.verification_failed), activity.text(R.id.message))
        assertEquals(0, portal.server.requestCount)
    }
}
