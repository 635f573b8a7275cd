/*
 * Lists days in a RecyclerView, and each row holds a nested TimingAdapter over that day's own
 * timingList, so edits in a row change the DayV2 objects in days directly. Time taps and
 * day-removal requests go to the DayListener, while timing additions and removals are applied
 * here. Days bound with no timings are filled from defaultTimings, which updateDays captures from
 * the first day before replacing the list.
 */
package app.tutor.timing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.utils.DateUtils
import co.classplus.app.R
import co.classplus.app.data.model.days.DayV2

class DayAdapter(var days: ArrayList<DayV2>, var listener: DayListener) : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {
    /**
     * This template is copied into empty days at bind time, and the same Timing instances are
     * added to every such day.
     */
    private val defaultTimings = ArrayList<DayV2.Timing>()

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val data = days[position]

        holder.dayLayout.visibility = View.VISIBLE

        holder.dayNameView.text = data.dayText

        // Filling happens during binding, so a day left with no timings is refilled the next time
        // it binds.
        if (data.timingList.size <= 0) {
            data.timingList.addAll(defaultTimings)
        }

        // setting clicks listener for each timing
        val timingListener = object : TimingAdapter.TimingListener {
            override fun onTimingTimeChanged(timing: DayV2.Timing, timingIndex: Int, isFrom: Boolean) {
                // The changed timing is written back into the day before the listener sees it;
                // position is the day index captured at this bind.
                data.timingList[timingIndex] = timing
                listener.onTimingChanged(data, timingIndex, position, isFrom)
            }

            override fun onTimingRemoved(timingIndex: Int) {
                data.timingList.removeAt(timingIndex)
                // Refreshes every day, which rebuilds each TimingAdapter so the click positions
                // match the shortened list.
                notifyDataSetChanged()
            }
        }

        // initialising list of timings to the adapter
        val timingAdapter = TimingAdapter(data.timingList, timingListener)

        holder.timingList.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
        holder.timingList.adapter = timingAdapter

        holder.addTimingButton.setOnClickListener {
            if (data.timingList.size <= 0) {
                data.timingList.add(DayV2.Timing())
            } else {
                // if not first then copying value from the last time
                val lastTiming = data.timingList.last()
                // The new slot starts at the last end time t and runs to
                // DateUtils.incrementTime(t, 1).
                data.timingList.add(DayV2.Timing(lastTiming.dayEndTime, DateUtils.incrementTime(lastTiming.dayEndTime, 1), false))
            }
            timingAdapter.notifyDataSetChanged()
        }

        holder.removeDayButton.setOnClickListener {
            listener.onDayRemoveRequested(data.dayNumber, data.dayText)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val cellView = LayoutInflater.from(parent.context).inflate(R.layout.item_day_new, parent, false)
        return DayViewHolder(cellView)
    }

    override fun getItemCount(): Int {
        return days.size
    }

    inner class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayNameView: TextView = itemView.findViewById(R.id.tv_day_name)
        val timingList: RecyclerView = itemView.findViewById(R.id.rv_timing)
        val addTimingButton: TextView = itemView.findViewById(R.id.tv_add_new)
        val dayLayout: RelativeLayout = itemView.findViewById(R.id.ll_day)
        val removeDayButton: TextView = itemView.findViewById(R.id.tv_remove_day)
    }

    fun updateDays(newDays: Collection<DayV2>) {
        // storing the timing range to fit in the first day to other
        if (days.size > 0) {
            defaultTimings.clear()
            days[0].timingList.forEach {
                defaultTimings.add(DayV2.Timing(it.dayStartTime, it.dayEndTime, false))
            }
        } else {
            defaultTimings.clear()
            defaultTimings.add(DayV2.Timing())
        }
        // days is cleared and refilled in place, so the list object given to the constructor
        // changes too.
        days.clear()
        days.addAll(newDays)
        notifyDataSetChanged()
    }

    fun updateDay(data: DayV2, position: Int) {
        days[position] = data
        notifyDataSetChanged()
    }

    interface DayListener {
        fun onTimingChanged(day: DayV2, timingIndex: Int, dayIndex: Int, isStart: Boolean)
        fun onDayRemoveRequested(dayNumber: Int, dayText: String?)
    }
}
