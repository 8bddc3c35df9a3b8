/*
 * Drives the home page's WebChromeClient as a page's file input would and checks what the app
 * starts and what reaches the page. choose opens home once and calls onShowFileChooser with the
 * given accept types and mode. It returns the intent started with request code 40, and answer
 * sends a result for that intent. Every value the page receives is recorded in picked.
 */
package com.velbevio.cyb

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import com.velbevio.cyb.common.OpenCameraAndFileWebChrome
import com.velbevio.cyb.features.webview.WebViewActivity
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The device's media store, which Android asks to scan a camera's file:// output before starting the camera. */
class MediaStoreProvider : ContentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?) =
            Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.Builder().scheme("content").authority("media").path(arg).build()) }
    override fun onCreate() = true
    /**
     * The other provider operations return null or 0; only call is used.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

class FileChooserTest : AppTest() {
    private lateinit var home: WebViewActivity
    /**
     * One entry per delivery to the page: the uris, or null when the page got nothing.
     */
    private val picked = ArrayList<List<Uri>?>()

    /** The page's file input asks for a file; returns the intent the chooser started. */
    private fun choose(vararg accept: String, multiple: Boolean = false): Intent? {
        // Home and the provider are set up only on the first choose of a test, so later calls
        // reuse the same activity.
        if (!::home.isInitialized) {
            home = openHome().get()
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        }
        val web = home.findViewById<WebView>(R.id.webview)
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked.add(it?.toList()) }, object : FileChooserParams() {
            override fun getMode() = if (multiple) MODE_OPEN_MULTIPLE else MODE_OPEN
            override fun getAcceptTypes() = arrayOf(*accept)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
        // Drains started-for-result activities and returns the first with request code 40. It
        // returns null when none was started, as when permissions are missing.
        return generateSequence { shadowOf(home).nextStartedActivityForResult }.firstOrNull { it.requestCode == 40 }?.intent
    }

    private fun answer(intent: Intent, resultCode: Int, data: Intent?) = shadowOf(home).receiveResult(intent, resultCode, data)

    private fun grant() = shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")

    @Test
    fun withoutPermissionTheUserIsAskedForIt() {
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED: the first pass refuses, and the
        // second allows.
        for (answer in intArrayOf(-1, 0)) {
            assertNull(choose("image/*"))
            waitUntil { shadowOf(app).peekNextStartedActivity() != null } // AndPermission asks through its own activity
            val asked = nextStarted()
            assertEquals(BridgeActivity::class.java.name, asked.component!!.className)
            if (answer == 0) grant() // the user allows
            // Delivers the answer to the bridge as the system would, with request code 1 and the
            // same answer for all three permissions.
            Robolectric.buildActivity(BridgeActivity::class.java, asked).setup().get()
                    .onRequestPermissionsResult(1, asked.getStringArrayExtra("KEY_PERMISSIONS")!!, IntArray(3) { answer })
            shadowOf(app).clearNextStartedActivities() // the bridge's own request to the system
            // A refusal shows the permission toast and sends the page exactly one null.
            if (answer == -1) waitUntil { toast() == "请打开文件和相机权限" && picked == listOf(null) }
        }
        var picker: Intent? = null
        // After the grant the picker starts asynchronously, so the test polls for the start with
        // request code 40.
        waitUntil { generateSequence { shadowOf(home).nextStartedActivityForResult }.firstOrNull { it.requestCode == 40 }?.also { picker = it.intent } != null }
        // The chooser wraps the picker intent under EXTRA_INTENT, carrying the page's accept type.
        assertEquals("image/*", picker!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    @Test
    fun theAcceptTypeChoosesTheSource() {
        grant()
        val images = choose("image/*", multiple = true)!!
        val picker = images.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", picker.type)
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, (images.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent).action)
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, (choose("video/*")!!.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent).action)
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, (choose("audio/*")!!.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent).action)
        assertEquals("*/*", choose("")!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // A capture hint as the second accept type starts the camcorder directly, without a
        // chooser.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, choose("video/*", "capture=camcorder")!!.action)
        (shadowOf(home.findViewById<WebView>(R.id.webview)).webChromeClient as OpenCameraAndFileWebChrome).openFileChooser(ValueCallback { }, "image/*") // an older WebView
        // The older openFileChooser entry point starts the same chooser with the given type.
        assertEquals("image/*", shadowOf(home).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    @Test
    fun resultsReachThePage() {
        grant()
        answer(choose("image/*")!!, Activity.RESULT_OK, Intent().setData(Uri.parse("content://a/1")))
        val many = ClipData.newRawUri(null, Uri.parse("content://a/0"))
        // Twelve uris, 0 to 11, are offered through ClipData; the assertion below expects only the
        // first nine, 0 to 8.
        for (i in 1 until 12) many.addItem(ClipData.Item(Uri.parse("content://a/$i")))
        answer(choose("image/*", multiple = true)!!, Activity.RESULT_OK, Intent().apply { clipData = many })
        val camera = choose("image/*", "capture=camera")!!
        // Nothing runs the camera here, so a file is written at EXTRA_OUTPUT's path for the result
        // to point at, and the result intent is null.
        File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeText("jpeg")
        answer(camera, Activity.RESULT_OK, null)
        // A cancelled pick must reach the page as null.
        answer(choose("audio/*")!!, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(Uri.parse("content://a/1")), picked[0])
        assertEquals((0 until 9).map { Uri.parse("content://a/$it") }, picked[1])
        assertEquals(Uri.fromFile(File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)), picked[2]!!.single())
        assertNull(picked[3])
    }

    @Test
    fun aCancelRightAfterFallingBackToThePickerIsSkippedOnce() {
        grant()
        // With checkActivities on, starting an intent that no activity resolves throws. So the
        // camera intent cannot start, and only the chooser, resolved below, can.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } })
        val fallback = choose("image/*", "capture=camera")!!
        // The app fell back to a chooser instead of the camera intent.
        assertEquals(Intent.ACTION_CHOOSER, fallback.action)
        answer(fallback, Activity.RESULT_CANCELED, null)
        // That first cancel delivers nothing to the page, not even null.
        assertTrue(picked.isEmpty())
    }

    @Test
    fun theGeolocationPromptAnswersThePage() {
        val answers = ArrayList<Boolean>()
        val web = openHome().get().findViewById<WebView>(R.id.webview)
        // 0 stands for dismissing the dialog without pressing any button; allow grants, while deny
        // and dismiss both refuse.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0)) {
            shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("https://a") { _, allow, _ -> answers.add(allow) }
            val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
            if (button == 0) dialog.cancel() else dialog.getButton(button).performClick()
            idle()
        }
        assertEquals(listOf(true, false, false), answers)
    }
}
