/*
 * Shows a day's timings as from/to rows with formatted times and a cancel icon. It edits nothing
 * itself. A tap on either time reports the bound Timing, its position and whether it was the
 * start, and a cancel tap reports the position, all to the TimingListener, which owns list changes
 * and refreshes.
 */
package app.tutor.timing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.utils.DateUtils
import co.classplus.app.R
import co.classplus.app.data.model.days.DayV2

class TimingAdapter(private var timings: ArrayList<DayV2.Timing>, private var listener: TimingListener) : RecyclerView.Adapter<TimingAdapter.TimingViewHolder>() {

    override fun onBindViewHolder(holder: TimingViewHolder, position: Int) {
        val data = timings[position]
        // The cancel icon is hidden when only one timing remains, so a day cannot be emptied from
        // these rows.
        holder.cancelButton.visibility = if (timings.size == 1) View.GONE else View.VISIBLE

        // setting icon
        holder.fromTimeView
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_black, 0)
        holder.toTimeView
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_black, 0)

        // setting the from and to timings
        holder.fromTimeView.text =
                DateUtils.formatTime(data.dayStartTime)
        holder.toTimeView.text =
                DateUtils.formatTime(data.dayEndTime)
        // reporting timing clicks to the listener
        holder.fromLayout.setOnClickListener { onTimingFromClick(data, position, it) }
        holder.toLayout.setOnClickListener { onTimingToClick(data, position, it) }

        // adding listener to cancel the timing
        holder.cancelButton.setOnClickListener { onTimingRemoveClick(position, it) }
    }

    private fun onTimingFromClick(timing: DayV2.Timing, position: Int,
                                  view: View?) {
        // true marks the start (from) time.
        listener.onTimingTimeChanged(timing, position, true)
    }

    private fun onTimingToClick(timing: DayV2.Timing, position: Int,
                                view: View?) {
        // false marks the end (to) time.
        listener.onTimingTimeChanged(timing, position, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder {
        val cellView = LayoutInflater.from(parent.context).inflate(R.layout.item_day_timing, parent, false)
        return TimingViewHolder(cellView)
    }

    override fun getItemCount(): Int {
        return timings.size
    }

    inner class TimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fromLayout: RelativeLayout = itemView.findViewById(R.id.rl_day_from)
        val toLayout: RelativeLayout = itemView.findViewById(R.id.rl_day_to)
        val fromTimeView: TextView = itemView.findViewById(R.id.tv_day_from_time)
        val toTimeView: TextView = itemView.findViewById(R.id.tv_day_to_time)
        val cancelButton: ImageView = itemView.findViewById(R.id.iv_cancel_class)
    }

    interface TimingListener {
        /**
         * DayAdapter's implementation receives isStart under the name isFrom and passes it on
         * unchanged.
         */
        fun onTimingTimeChanged(timing: DayV2.Timing, timingIndex: Int, isStart: Boolean)
        fun onTimingRemoved(timingIndex: Int)
    }

    private fun onTimingRemoveClick(position: Int, v: View) {
        // Removal is left to the listener; this adapter neither changes timings nor notifies here.
        listener.onTimingRemoved(position)
    }
}
