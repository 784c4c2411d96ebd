package com.fast.fitconquest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.fast.fitconquest.data.ProgressStore
import com.fast.fitconquest.game.PoseFrame
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkoutActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = ProgressStore(app)
    private var ts = 10_000L

    private fun launch(mode: String = "pushups", target: Int = 12, id: String = "fr", camera: Boolean = true): WorkoutActivity {
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, WorkoutActivity::class.java)
            .putExtra(WorkoutActivity.EXTRA_COUNTRY_ID, id)
            .putExtra(WorkoutActivity.EXTRA_NAME, "Франция")
            .putExtra(WorkoutActivity.EXTRA_FLAG, "🇫🇷")
            .putExtra(WorkoutActivity.EXTRA_MODE, mode)
            .putExtra(WorkoutActivity.EXTRA_TARGET, target)
        val a = Robolectric.buildActivity(WorkoutActivity::class.java, intent).setup().get()
        idle()
        return a
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Hands frames 33 ms apart to the screen's private processFrame, as the detector's listener does. */
    private fun WorkoutActivity.feed(frames: List<PoseFrame>) {
        val method = WorkoutActivity::class.java.getDeclaredMethod(
            "processFrame", PoseFrame::class.java, Long::class.javaPrimitiveType, ExecutorService::class.java
        ).apply { isAccessible = true }
        val exec = Executors.newSingleThreadExecutor()
        for (f in frames) { method.invoke(this, f, ts, exec); ts += 33; idle() }
        exec.shutdown()
    }

    private fun pushup(bottom: Float) =
        List(15) { PoseFrames.pushup(180f) } + List(12) { PoseFrames.pushup(180f - (180f - bottom) * (it + 1) / 12) } +
            List(12) { PoseFrames.pushup(bottom + (180f - bottom) * (it + 1) / 12) } + List(6) { PoseFrames.pushup(180f) }

    @Test
    fun screenShowsTheTaskTheMissingCameraErrorAndFlips() {
        val a = launch(mode = "abs")
        assertEquals("🇫🇷", a.text(R.id.titleFlag))
        assertEquals("Франция", a.text(R.id.titleName))
        assertEquals("Захват · Скручивания", a.text(R.id.titleMode))
        assertEquals("0", a.text(R.id.counterCurrent))
        assertEquals("/ 12", a.text(R.id.counterTarget))
        assertEquals(12, a.findViewById<LinearProgressIndicator>(R.id.progressBar)!!.max)
        assertEquals(View.GONE, a.findViewById<View>(R.id.permissionCard)!!.visibility)
        assertEquals("ОШИБКА", a.text(R.id.feedbackLabel))
        assertTrue(a.text(R.id.feedbackText).startsWith("Не удалось открыть камеру"))
        a.findViewById<View>(R.id.flipBtn)!!.performClick()
        assertEquals("Камера переключена. Приготовься…", a.text(R.id.feedbackText))
    }

    @Test
    fun cameraPermissionIsAskedAgainThenSentToSettings() {
        val a = launch(camera = false)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.permissionCard)!!.visibility)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        var request = shadowOf(a).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals("Разрешить камеру", a.text(R.id.permissionBtn))
        a.findViewById<View>(R.id.permissionBtn)!!.performClick()
        assertTrue(shadowOf(a).lastRequestedPermission !== request)
        request = shadowOf(a).lastRequestedPermission

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals("Открыть настройки", a.text(R.id.permissionBtn))
        a.findViewById<View>(R.id.permissionBtn)!!.performClick()
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.fast.fitconquest", settings.dataString)
    }

    @Test
    fun noCountryOrBackClosesTheScreen() {
        assertTrue(launch(id = "").isFinishing)
        val a = launch()
        a.findViewById<View>(R.id.backBtn)!!.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun pushupsAreCountedSavedAndCaptureTheCountry() {
        val a = launch(target = 2)
        a.feed(pushup(bottom = 125f))
        assertEquals("0", a.text(R.id.counterCurrent))
        assertTrue(a.text(R.id.feedbackText).contains("глубины"))

        a.feed(pushup(bottom = 80f))
        assertEquals("1", a.text(R.id.counterCurrent))
        assertEquals("Чисто! +1", a.text(R.id.feedbackText))
        assertEquals("ОТЛИЧНО", a.text(R.id.feedbackLabel))
        assertEquals("Готов к повтору", a.text(R.id.phaseText))
        assertEquals(1, a.findViewById<LinearProgressIndicator>(R.id.progressBar)!!.progress)
        assertEquals(1, store.totalPushups)

        a.feed(pushup(bottom = 80f))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.successOverlay)!!.visibility)
        assertEquals("2 из 2 · Отжимания · чисто!", a.text(R.id.successStats))
        assertTrue(store.isCaptured("fr"))
        assertEquals(2, store.totalPushups)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("fr", shadowOf(a).resultIntent.getStringExtra(WorkoutActivity.EXTRA_COUNTRY_ID))
        a.findViewById<View>(R.id.successBtn)!!.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun crunchesCalibrateThenCount() {
        val a = launch(mode = "abs", target = 5)
        a.feed(List(10) { PoseFrames.crunch(0f) })
        assertEquals("КАЛИБРОВКА", a.text(R.id.feedbackLabel))
        assertTrue(a.text(R.id.phaseText).startsWith("Калибровка "))
        a.feed(List(30) { PoseFrames.crunch(0f) } + List(15) { PoseFrames.crunch(2f * (it + 1)) } +
            List(15) { PoseFrames.crunch(30f - 2f * (it + 1)) })
        assertEquals("1", a.text(R.id.counterCurrent))
        assertEquals(1, store.totalAbs)
    }
}
