/*
 * Starts the app the way a user does, with Robolectric as the Android host: MainActivity opens,
 * its screen is saved to target/main.png and its texts are printed. With -Dcountry=<id> that
 * country is chosen and startBtn opens its workout screen, saved to target/workout.png.
 */
package com.fast.fitconquest

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.fast.fitconquest.data.ProgressStore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val country = System.getProperty("country").orEmpty().takeUnless { it.isBlank() || it.startsWith("\${") }
        if (country != null) ProgressStore(RuntimeEnvironment.getApplication()).lastCountryId = country
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show(main, "main")
        if (country == null) return

        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.startBtn)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val workout = Robolectric.buildActivity(WorkoutActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(workout, "workout")
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name: ${file.absolutePath}")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
