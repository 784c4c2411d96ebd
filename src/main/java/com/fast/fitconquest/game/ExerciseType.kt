/*
 * The two exercises a country can be captured with. The key travels in the workout Intent and the
 * title is shown on the screens; repsPhrase words a rep count in Russian.
 */
package com.fast.fitconquest.game

enum class ExerciseType(val key: String, val title: String) {
    PUSHUPS("pushups", "Отжимания"),
    ABS("abs", "Скручивания");

    companion object {
        /** An unknown or missing key falls back to PUSHUPS. */
        fun fromKey(key: String?): ExerciseType = entries.firstOrNull { it.key == key } ?: PUSHUPS
    }
}

/**
 * Picks the Russian plural by the last two digits: 1, 21 -> one; 2–4, 22 -> few; 0, 5–20 -> many.
 */
fun repsPhrase(count: Int, type: ExerciseType): String {
    val forms = if (type == ExerciseType.PUSHUPS) {
        arrayOf("отжимание", "отжимания", "отжиманий")
    } else {
        arrayOf("скручивание", "скручивания", "скручиваний")
    }
    val n = count % 100
    val form = when {
        n in 11..14 -> forms[2]
        n % 10 == 1 -> forms[0]
        n % 10 in 2..4 -> forms[1]
        else -> forms[2]
    }
    return "$count $form"
}
