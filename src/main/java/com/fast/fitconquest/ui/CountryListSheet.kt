/*
 * Shows a bottom sheet listing countries with a search box, a captured-count header and a reset
 * action. show() builds the dialog, stores it in dialog and attaches a CountryAdapter that reads
 * the outer countries, captured ids and mode directly. Tapping a row calls onSelected and then
 * dismisses through that stored dialog. Confirming reset calls onReset and dismisses. The adapter
 * starts with the full list and swaps in a filtered list on every text change.
 */
package com.fast.fitconquest.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fast.fitconquest.data.Country
import com.fast.fitconquest.databinding.ItemCountryBinding
import com.fast.fitconquest.databinding.SheetCountryListBinding
import com.fast.fitconquest.game.ExerciseType
import com.fast.fitconquest.game.repsPhrase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class CountryListSheet(
    private val context: Context,
    private val countries: List<Country>,
    private val captured: Set<String>,
    private val mode: ExerciseType,
    private val onSelected: (Country) -> Unit,
    private val onReset: () -> Unit,
) {
    /**
     * Holds the sheet from the latest show() so the inner adapter's row clicks can dismiss it;
     * each show() call replaces it.
     */
    private var dialog: BottomSheetDialog? = null

    fun show() {
        val sheet = BottomSheetDialog(context)
        dialog = sheet
        val binding = SheetCountryListBinding.inflate(LayoutInflater.from(context))
        sheet.setContentView(binding.root)
        // Both numbers come from the constructor inputs, so the header does not change when the
        // search narrows the list.
        binding.sheetCount.text = "Захвачено ${captured.size} из ${countries.size}"

        val adapter = CountryAdapter()
        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.adapter = adapter
        // Every edit refilters from the full list; a null text becomes an empty query, which
        // restores all countries.
        binding.searchInput.doAfterTextChanged { adapter.filter(it?.toString().orEmpty()) }

        // Reset needs confirmation: only the positive button calls onReset, and it then closes the
        // whole sheet, not just the alert.
        binding.resetBtn.setOnClickListener {
            MaterialAlertDialogBuilder(context)
                .setTitle("Сбросить прогресс?")
                .setMessage("Все захваченные страны и счётчики повторений будут обнулены.")
                .setNegativeButton("Отмена", null)
                .setPositiveButton("Сбросить") { _, _ ->
                    onReset()
                    sheet.dismiss()
                }
                .show()
        }

        // The Material container is looked up once the sheet is shown; safe calls skip sizing if
        // it is not found. For example, a 2000 px screen gives a 1720 px sheet.
        sheet.setOnShowListener {
            // Высокий фиксированный лист: 86% высоты экрана, сразу развёрнут
            val screenHeight = context.resources.displayMetrics.heightPixels
            val bottomSheet = sheet.findViewById<ViewGroup>(
                com.google.android.material.R.id.design_bottom_sheet
            )
            bottomSheet?.layoutParams?.height = (screenHeight * 0.86f).toInt()
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            // skipCollapsed together with STATE_EXPANDED stops the sheet from resting at a partial
            // height.
            sheet.behavior.skipCollapsed = true
            sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        sheet.show()
    }

    private inner class CountryAdapter :
        RecyclerView.Adapter<CountryAdapter.Holder>() {

        /**
         * Starts as the full list; filter only reassigns this reference and never changes
         * countries.
         */
        private var items: List<Country> = countries

        /**
         * Case-insensitive substring match on name or continent: " Ab " becomes "ab" and matches
         * any name or continent containing it. A blank query returns the full list.
         * notifyDataSetChanged redraws every row because the whole list may change.
         */
        fun filter(query: String) {
            val q = query.trim().lowercase()
            items = if (q.isEmpty()) countries else countries.filter {
                it.name.lowercase().contains(q) || it.continent.lowercase().contains(q)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemCountryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return Holder(binding)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position])
        }

        inner class Holder(private val b: ItemCountryBinding) :
            RecyclerView.ViewHolder(b.root) {
            /**
             * Every field, including the status colour, is set on each bind because holders are
             * recycled, and a reused row would otherwise keep the previous country's status.
             */
            fun bind(country: Country) {
                b.itemFlag.text = country.flag
                b.itemName.text = country.name
                b.itemContinent.text = country.continent
                // The task text depends on the sheet's mode through country.target(mode).
                b.itemTask.text = repsPhrase(country.target(mode), mode)
                val isCaptured = country.id in captured
                b.itemStatus.text = if (isCaptured) "✓ Захвачена" else "Свободна"
                b.itemStatus.setTextColor(
                    Color.parseColor(if (isCaptured) "#34D399" else "#94A3B8")
                )
                // The listener is replaced on every bind so it captures the country currently
                // shown in this holder.
                b.root.setOnClickListener {
                    onSelected(country)
                    dialog?.dismiss()
                }
            }
        }
    }
}
