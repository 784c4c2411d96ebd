package com.fast.fitconquest

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fast.fitconquest.data.ProgressStore
import com.fast.fitconquest.game.ExerciseType
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val store = ProgressStore(RuntimeEnvironment.getApplication())

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startShowsTheLastCountryCapturesAndTotals() {
        store.lastCountryId = "fr"
        store.markCaptured("de")
        store.addReps(ExerciseType.PUSHUPS, 21)
        val a = launch()
        assertEquals("Франция", a.text(R.id.countryName))
        assertEquals("Европа · Свободна", a.text(R.id.countrySub))
        assertEquals("15 отжиманий", a.text(R.id.taskText))
        assertEquals("Захвачено 1 из 15", a.text(R.id.capturedBadge))
        assertEquals("Всего: 21 отжимание · 0 скручиваний", a.text(R.id.statsText))
    }

    @Test
    fun tappingTheMapSelectsTheCountryUnderTheFinger() {
        val a = launch()
        val map = a.findViewById<com.fast.fitconquest.ui.WorldMapView>(R.id.mapView)!!
        val first = a.text(R.id.countryName)
        // Taps a grid over the map until one lands on another country.
        loop@ for (y in 0 until map.height step 10) for (x in 0 until map.width step 10) {
            val t = SystemClock.uptimeMillis()
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
            if (a.text(R.id.countryName) != first) break@loop
        }
        val name = a.text(R.id.countryName)
        assertNotEquals(first, name)
        assertEquals(name, launch().text(R.id.countryName))
    }

    @Test
    fun switchingTheExerciseChangesTheTaskAndTheList() {
        store.lastCountryId = "fr"
        val a = launch()
        a.findViewById<TextView>(R.id.absBtn)!!.performClick()
        assertEquals("20 скручиваний", a.text(R.id.taskText))
        assertEquals(ExerciseType.ABS, store.mode)
        val sheet = openList(a)
        assertEquals("20 скручиваний", row(sheet, 1).findViewById<TextView>(R.id.itemTask)!!.text.toString())
    }

    @Test
    fun countryListSearchesAndSelects() {
        store.markCaptured("cn")
        val a = launch()
        val sheet = openList(a)
        sheet.findViewById<EditText>(R.id.searchInput)!!.setText("азия")
        assertEquals(3, sheet.findViewById<RecyclerView>(R.id.list)!!.adapter!!.itemCount)
        val china = row(sheet, 1)
        assertEquals("✓ Захвачена", china.findViewById<TextView>(R.id.itemStatus)!!.text.toString())
        china.performClick()
        assertEquals("Китай", a.text(R.id.countryName))
        assertEquals("cn", store.lastCountryId)
    }

    @Test
    fun resetClearsCapturesAndTotalsAfterConfirming() {
        store.markCaptured("fr")
        store.addReps(ExerciseType.ABS, 7)
        val a = launch()
        val sheet = openList(a)
        sheet.findViewById<TextView>(R.id.resetBtn)!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Захвачено 0 из 15", a.text(R.id.capturedBadge))
        assertEquals("Всего: 0 отжиманий · 0 скручиваний", a.text(R.id.statsText))
    }

    @Test
    fun startOpensTheWorkoutAndItsSuccessMarksTheCountry() {
        store.lastCountryId = "jp"
        store.mode = ExerciseType.ABS
        val a = launch()
        a.findViewById<TextView>(R.id.startBtn)!!.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(WorkoutActivity::class.java.name, intent.component!!.className)
        assertEquals("jp", intent.getStringExtra(WorkoutActivity.EXTRA_COUNTRY_ID))
        assertEquals("Япония", intent.getStringExtra(WorkoutActivity.EXTRA_NAME))
        assertEquals("🇯🇵", intent.getStringExtra(WorkoutActivity.EXTRA_FLAG))
        assertEquals("abs", intent.getStringExtra(WorkoutActivity.EXTRA_MODE))
        assertEquals(20, intent.getIntExtra(WorkoutActivity.EXTRA_TARGET, 0))

        // Reps of a workout left before the capture are already saved and show on return.
        store.addReps(ExerciseType.ABS, 3)
        shadowOf(a).receiveResult(intent, Activity.RESULT_CANCELED, null)
        assertEquals("Всего: 0 отжиманий · 3 скручивания", a.text(R.id.statsText))

        store.markCaptured("jp")
        store.addReps(ExerciseType.ABS, 17)
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(WorkoutActivity.EXTRA_COUNTRY_ID, "jp"))
        assertEquals("Азия · ✓ Захвачена", a.text(R.id.countrySub))
        assertEquals("Захвачено 1 из 15", a.text(R.id.capturedBadge))
        assertEquals("Всего: 0 отжиманий · 20 скручиваний", a.text(R.id.statsText))
    }

    private fun openList(a: MainActivity): BottomSheetDialog {
        a.findViewById<TextView>(R.id.listBtn)!!.performClick()
        idle()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    /** Lays the list out and returns the row at [position]. */
    private fun row(sheet: BottomSheetDialog, position: Int): android.view.View {
        val list = sheet.findViewById<RecyclerView>(R.id.list)!!
        list.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY),
        )
        list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
