/*
 * Drives ShareDispatchActivity with share intents under Robolectric and answers its content
 * queries from a MediaProvider registered under the test authority. Each test builds the activity
 * from an intent and then polls the main looper until the activity starts another activity or
 * posts to the EventBus. It then checks the entity parcelled under "key_share_entity". setUp marks
 * the main activity as not alive, so a share leads to a started activity. The EventBus test sets
 * that flag to true first. The rows in MediaProvider fix which columns each medium reports.
 */
package com.jalmezo.module_quickshare

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import com.jalmezo.module_quickshare.model.AudioEntity
import com.jalmezo.module_quickshare.model.DocumentEntity
import com.jalmezo.module_quickshare.model.PhotoEntity
import com.jalmezo.module_quickshare.model.VideoEntity
import com.renvivex.swstclient.AppConfig
import com.renvivex.swstclient.module.base.component.EventBus
import com.renvivex.swstclient.module.base.component.action.QuickShareAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Stands in for the sharing app's provider: one row per uri, only the columns it knows. */
class MediaProvider : ContentProvider() {
    /**
     * Returning true reports the provider as loaded.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
        // The row is chosen by the last path segment, so a name missing from rows makes getValue
        // throw NoSuchElementException.
        val row = rows.getValue(uri.lastPathSegment!!)
        // Only requested columns that the row holds are kept, so a missing column is absent from
        // the cursor rather than null; "report" answers just _display_name and _size.
        val columns = projection!!.filter { it in row }.toTypedArray()
        return MatrixCursor(columns).apply { addRow(columns.map { row[it] }) }
    }
    /**
     * getType answers null and writes change nothing, so the MIME types checked below are the ones
     * set on the intents.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Keyed by uri name; "song" has no _id, and "report" has neither _id nor _data.
         */
        val rows = mapOf(
            "clip" to mapOf("_id" to 7L, "_data" to "/sdcard/Movies/clip.mp4", "_display_name" to "clip.mp4",
                "_size" to 4096L, "width" to 1920, "height" to 1080, "date_added" to 1_700_000_000L),
            "song" to mapOf("_data" to "/sdcard/Music/歌曲.mp3", "_display_name" to "歌曲.mp3", "_size" to 2048L,
                "duration" to 215_000L, "date_added" to 1_700_000_100L),
            "photo" to mapOf("_id" to 9L, "_display_name" to "cat.jpg", "bucket_display_name" to "Camera",
                "_size" to 512L, "date_added" to 1_700_000_200L),
            "report" to mapOf("_display_name" to "report.pdf", "_size" to 1024L),
        )
    }
}

@RunWith(RobolectricTestRunner::class)
class ShareDispatchActivityTest {
    /**
     * Uses the authority that setUp registers, so the last segment picks a row in MediaProvider.
     */
    private fun uri(name: String) = Uri.parse("content://quickshare.test/$name")

    @Before
    fun setUp() {
        // The flag is reset before every test because the EventBus test sets it to true.
        AppConfig.getInstance().setMainActivityAlive(false)
        Robolectric.setupContentProvider(MediaProvider::class.java, "quickshare.test")
    }

    /**
     * Runs up to 500 rounds. Each round advances the main looper clock by 10 ms and then sleeps 10
     * ms of real time so background work can post back. The first non-null value returns from
     * await, and after about 5 s it fails.
     */
    private fun <T> await(get: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * setup runs the activity's lifecycle through resume, so dispatch has begun before the
     * activity is returned.
     */
    private fun share(intent: Intent) = Robolectric.buildActivity(ShareDispatchActivity::class.java, intent).setup().get()

    @Test
    fun sharedFilesOpenTheAppWithTheirEntity() {
        // ACTION_SEND carries the uri in EXTRA_STREAM; the photo below uses ACTION_VIEW with the
        // uri as data.
        val video = share(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri("clip")))
        val videoIntent = await { shadowOf(video).nextStartedActivity }
        assertEquals(uri("clip"), videoIntent.data)
        assertTrue(videoIntent.getBooleanExtra("from_quick_share", false))
        val clip = videoIntent.getParcelableExtra<VideoEntity>("key_share_entity")!!
        // Id, name, path, size and dimensions come from the "clip" row, and the MIME type comes
        // from the intent.
        assertEquals(listOf(7L, "clip.mp4", "/sdcard/Movies/clip.mp4", 4096L, 1920, 1080, "video/mp4"),
            listOf(clip.id, clip.displayName, clip.path, clip.size, clip.width, clip.height, clip.mimeType))
        // The activity closes itself after handing the share on.
        assertTrue(video.isFinishing)

        val photo = share(Intent(Intent.ACTION_VIEW).setDataAndType(uri("photo"), "image/jpeg"))
        val cat = await { shadowOf(photo).nextStartedActivity }.getParcelableExtra<PhotoEntity>("key_share_entity")!!
        // The album is the row's bucket_display_name, and the expected title is the row's
        // date_added written as text.
        assertEquals(listOf(9L, "cat.jpg", "Camera", 512L, "1700000200"),
            listOf(cat.id, cat.displayName, cat.album, cat.size, cat.title))

        val doc = share(Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri("report")))
        val report = await { shadowOf(doc).nextStartedActivity }.getParcelableExtra<DocumentEntity>("key_share_entity")!!
        // The "report" row has no _data, so the path is null while the name and size are still
        // filled.
        assertEquals(listOf("report.pdf", null, 1024L), listOf(report.displayName, report.path, report.size))
    }

    @Test
    fun shareReachesTheRunningAppOverTheEventBus() {
        AppConfig.getInstance().setMainActivityAlive(true)
        var received: QuickShareAction? = null
        // The subscription is made before the share so the action is not missed; its callback
        // writes received, which await polls.
        val subscription = EventBus.observable(QuickShareAction::class.java, "quick_intent").subscribe { received = it }
        val activity = share(Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri("song")))
        val song = await { received }.intent.getParcelableExtra<AudioEntity>("key_share_entity")!!
        // Disposed so later shares cannot write into this test's variable.
        subscription.dispose()
        assertEquals(listOf("歌曲.mp3", 215_000L, "G", "audio/mpeg"), listOf(song.displayName, song.duration, song.sortLetter, song.mimeType))
        assertTrue(activity.isFinishing)
        // While the app runs, the share goes only over the bus and no activity is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unsupportedFormatShowsTheFailToast() {
        // With "video/avi" the test still expects an activity start, but one with no entity and
        // with the fail toast shown.
        val activity = share(Intent(Intent.ACTION_SEND).setType("video/avi").putExtra(Intent.EXTRA_STREAM, uri("clip")))
        val started = await { shadowOf(activity).nextStartedActivity }
        assertEquals("Quick share failed", ShadowToast.getTextOfLatestToast())
        assertNull(started.getParcelableExtra<VideoEntity>("key_share_entity"))
    }
}
