/*
 * Robolectric tests run MainActivity through its lifecycle with a shadowed TelephonyManager, then
 * check the IMEI label, the runtime permission request and its answers, the copy and share
 * buttons, and the banner container. Each test builds a fresh activity with start(), which seeds
 * IMEI "111" and device ID "222" before setup so that startup reads them. grant() must run before
 * start() when a test expects the number on launch. The copy and share tests check what lands on
 * the clipboard or in the started chooser intent.
 */
package com.eltatra.imei

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)

    /**
     * The telephony shadow is set on controller.get() before setup(), because setup() drives the
     * lifecycle callbacks that read these values.
     */
    private fun start(imei: String? = "111"): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val telephony = shadowOf(controller.get().getSystemService(TelephonyManager::class.java))
        telephony.setImei(imei)
        telephony.setDeviceId("222")
        return controller.setup().get()
    }

    /**
     * The label text holds the "IMEI Number : \n" prefix followed by the number, so the assertions
     * compare the whole string.
     */
    private fun label(activity: MainActivity) = activity.findViewById<TextView>(R.id.lblIMEINumber).text.toString()

    /**
     * The !! makes the test fail at once if clicking btnCopy put no clip on the clipboard.
     */
    private fun copy(activity: MainActivity): CharSequence {
        activity.findViewById<TextView>(R.id.btnCopy).performClick()
        return activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
    }

    @Test
    fun grantedStartShowsImeiOrBelowOreoDeviceId() {
        grant()
        assertEquals("IMEI Number : \n111", label(start()))
        // With a null IMEI only the prefix is checked.
        assertTrue(label(start(null)).startsWith("IMEI Number"))
        val sdk = Build.VERSION.SDK_INT
        // Forcing SDK 25, below Oreo's 26, makes the label show the device ID "222" instead of the
        // IMEI. The finally block restores the real value so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            assertEquals("IMEI Number : \n222", label(start()))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun permissionIsAskedAndAnswered() {
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(100, request.requestCode)
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions.single())
        // Both an empty result array, as on a cancelled request, and an explicit denial must show
        // the refusal text.
        for (denial in listOf(intArrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))) {
            activity.onRequestPermissionsResult(100, request.requestedPermissions, denial)
            assertEquals("Sorry, Need Permission for IMEI Number", label(activity))
        }
        assertEquals("Require permission for IMEI Number", copy(activity))
        // The permission is granted in the shadow application before the granted callback,
        // matching a real grant.
        grant()
        activity.onRequestPermissionsResult(100, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("IMEI Number : \n111", label(activity))
    }

    @Test
    fun copyPutsImeiOnClipboard() {
        grant()
        assertEquals("111", copy(start()))
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsImeiThroughChooser() {
        grant()
        val activity = start()
        activity.findViewById<TextView>(R.id.btnShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE))
        // The real send intent sits inside the chooser under EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("My IMEI", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("111", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun bannerHoldsAdView() {
        // Only the type of the container's first child is checked.
        assertTrue(start().findViewById<ViewGroup>(R.id.banner_container).getChildAt(0) is AdView)
    }
}
