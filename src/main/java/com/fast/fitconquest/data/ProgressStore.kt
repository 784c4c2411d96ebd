/*
 * Persists game progress in a private SharedPreferences file: captured country ids, lifetime rep
 * totals per exercise type, the selected mode and the last country. Every getter reads the
 * preferences directly, and every setter queues its write through apply().
 */
package com.fast.fitconquest.data

import android.content.Context
import android.content.SharedPreferences

import com.fast.fitconquest.game.ExerciseType

/** Small SharedPreferences wrapper persisting captures and lifetime reps. */
class ProgressStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("fitconquest_progress", Context.MODE_PRIVATE)

    /**
     * This returns a copy, so callers never hold the instance the preferences returned.
     */
    fun captured(): Set<String> =
        prefs.getStringSet(KEY_CAPTURED, emptySet())?.toSet() ?: emptySet()

    fun isCaptured(id: String) = id in captured()

    /**
     * This reads, modifies and writes back the whole set. Adding an id that is already present
     * leaves the contents unchanged.
     */
    fun markCaptured(id: String) {
        val set = captured().toMutableSet()
        set.add(id)
        prefs.edit().putStringSet(KEY_CAPTURED, set).apply()
    }

    var totalPushups: Int
        get() = prefs.getInt(KEY_TOTAL_PUSH, 0)
        set(value) = prefs.edit().putInt(KEY_TOTAL_PUSH, value).apply()

    var totalAbs: Int
        get() = prefs.getInt(KEY_TOTAL_ABS, 0)
        set(value) = prefs.edit().putInt(KEY_TOTAL_ABS, value).apply()

    fun totalFor(type: ExerciseType) = if (type == ExerciseType.PUSHUPS) totalPushups else totalAbs

    /**
     * Each += reads the current total and commits the sum in its own apply(). For example, a total
     * of 40 plus a count of 5 stores 45.
     */
    fun addReps(type: ExerciseType, count: Int = 1) {
        if (type == ExerciseType.PUSHUPS) totalPushups += count else totalAbs += count
    }

    val totalReps: Int
        get() = totalPushups + totalAbs

    var mode: ExerciseType
        get() = try {
            ExerciseType.valueOf(prefs.getString(KEY_MODE, ExerciseType.PUSHUPS.name) ?: ExerciseType.PUSHUPS.name)
        } catch (_: Exception) {
            ExerciseType.PUSHUPS
        }
        set(value) = prefs.edit().putString(KEY_MODE, value.name).apply()

    var lastCountryId: String?
        get() = prefs.getString(KEY_LAST_COUNTRY, null)
        set(value) = prefs.edit().putString(KEY_LAST_COUNTRY, value).apply()

    /**
     * This clears captures and both rep totals in one edit but keeps mode and lastCountryId.
     */
    fun resetProgress() {
        prefs.edit()
            .remove(KEY_CAPTURED)
            .putInt(KEY_TOTAL_PUSH, 0)
            .putInt(KEY_TOTAL_ABS, 0)
            .apply()
    }

    private companion object {
        const val KEY_CAPTURED = "captured"
        const val KEY_TOTAL_PUSH = "total_push"
        const val KEY_TOTAL_ABS = "total_abs"
        const val KEY_MODE = "mode"
        const val KEY_LAST_COUNTRY = "last_country"
    }
}
