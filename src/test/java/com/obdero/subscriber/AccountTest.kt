package com.obdero.subscriber

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AccountTest : PortalHost() {
    private fun MainActivity.confirmUnlink() {
        click(R.id.unlinkButton)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settled()
    }

    @Test fun startShowsVerificationAndEmptyFieldsSendNothing() {
        val activity = launch()
        assertTrue(activity.shown(R.id.verificationPanel))
        assertFalse(activity.shown(R.id.homePanel))
        activity.verify("100245", "  ")
        assertEquals(activity.getString(R.string.verification_failed), activity.text(R.id.message))
        assertEquals(0, portal.server.requestCount)
    }

    @Test fun verifyLinksThePhoneWithTheRightDetailsOnly() {
        val activity = launch()
        activity.verify("100245", "Santos")
        assertEquals(activity.getString(R.string.verification_failed), activity.text(R.id.message))
        assertNull(KeystoreTokenStore(app).read())
        activity.verify(" 100245 ", "reyes")
        assertTrue(activity.shown(R.id.homePanel))
        assertEquals("Hello, Maria Reyes", activity.text(R.id.greeting))
        assertEquals("Account 100245\nDue Dec 20, 2026", activity.text(R.id.account))
        assertEquals("ACTIVE", activity.text(R.id.internetStatus))
        assertEquals(portal.devices.keys.single(), KeystoreTokenStore(app).read())
    }

    @Test fun anAccountLinkedElsewhereIsRefused() {
        portal.devices["0".repeat(64)] = "100245"
        val activity = home()
        assertEquals(activity.getString(R.string.account_already_linked), activity.text(R.id.message))
        assertFalse(activity.shown(R.id.homePanel))
    }

    @Test fun aStoredTokenRestoresHomeFromStatus() {
        home()
        portal.subscriber("100245").put("internet_status", "SUSPENDED")
        val again = launch()
        assertTrue(again.shown(R.id.homePanel))
        assertEquals("SUSPENDED", again.text(R.id.internetStatus))
        assertEquals(1, portal.devices.size)
    }

    @Test fun refreshShowsChangesAndARevokedTokenReturnsToVerification() {
        val activity = home()
        portal.subscriber("100245").put("full_name", "Maria R. Reyes")
        activity.click(R.id.refreshButton)
        assertEquals("Hello, Maria R. Reyes", activity.text(R.id.greeting))
        portal.devices.clear()
        activity.click(R.id.refreshButton)
        assertTrue(activity.shown(R.id.verificationPanel))
        assertEquals(activity.getString(R.string.auth_expired), activity.text(R.id.message))
        assertNull(KeystoreTokenStore(app).read())
    }

    @Test fun unlinkAfterConfirmationFreesTheAccount() {
        val activity = home()
        activity.confirmUnlink()
        assertTrue(activity.shown(R.id.verificationPanel))
        assertNull(KeystoreTokenStore(app).read())
        assertTrue(portal.devices.isEmpty())
        activity.verify("100245", "Reyes")
        assertTrue(activity.shown(R.id.homePanel))
    }

    @Test fun unlinkFailureKeepsHome() {
        val activity = home()
        portal.stop()
        activity.confirmUnlink()
        assertTrue(activity.shown(R.id.homePanel))
        assertEquals(activity.getString(R.string.unlink_failed), activity.text(R.id.message))
        assertNotNull(KeystoreTokenStore(app).read())
    }

    @Test fun portalOpensOnlyASafeLink() {
        val activity = home("100310", "Cruz")
        assertFalse(activity.shown(R.id.portalButton))
        portal.subscriber("100310").put("portal_url", "https://clients.tenant.example/portal/")
        activity.click(R.id.refreshButton)
        activity.click(R.id.portalButton)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://clients.tenant.example/portal/", intent.dataString)
        shadowOf(app).checkActivities(true)
        activity.click(R.id.portalButton)
        assertEquals(activity.getString(R.string.browser_unavailable), activity.text(R.id.message))
    }

    @Test fun tenantComesFromTheDirectoryAndOnlyTheAppsOwnIsKept() {
        val tenant = TenantDirectory.resolve(HttpClients.create(), "demo-tenant")
        assertEquals(TenantConfig("demo-tenant", "Demo Tenant", "https://clients.tenant.example/"), tenant)
        assertThrows(IllegalStateException::class.java) { TenantDirectory.resolve(HttpClients.create(), "closed-tenant") }
        assertThrows(IllegalStateException::class.java) { TenantDirectory.resolve(HttpClients.create(), "nobody") }
        TenantStore.save(app, tenant)
        assertThrows(IllegalArgumentException::class.java) { TenantStore.save(app, tenant.copy(apiBaseUrl = "https://evil.example/")) }
        assertEquals("https://clients.tenant.example/", TenantStore.apiBase(app).toString())
    }
}
