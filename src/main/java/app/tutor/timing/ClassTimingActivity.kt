package app.tutor.timing

import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.utils.CardTypes
import co.classplus.app.R
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.days.DayV2
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * Schedules a batch's classes: pick the subject and faculty, the weekdays and their time slots, then
 * add them; or change one existing class's times, subject and faculty.
 */
class ClassTimingActivity : BaseActivity(), ClassTimingView, DayAdapter.DayListener {
    private lateinit var presenter: ClassTimingPresenterImpl<ClassTimingView>
    private val dayAdapter = DayAdapter(ArrayList(), this)
    private val dayBoxes = ArrayList<CheckBox>()
    /** The batch whose subjects were loaded; its faculties are loaded for a picked subject. */
    private var loadedBatchId = CardTypes.Status.INVALID.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_timing)
        presenter = ClassTimingPresenterImpl(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        findViewById<RecyclerView>(R.id.rv_days).apply {
            layoutManager = LinearLayoutManager(this@ClassTimingActivity)
            adapter = dayAdapter
        }
        val names = DateFormatSymbols.getInstance().weekdays
        for (day in WEEK) {
            dayBoxes += CheckBox(this).apply {
                text = names[day]
                tag = day
                setOnCheckedChangeListener { _, _ -> onDaysChosen() }
            }
            findViewById<LinearLayout>(R.id.ll_days).addView(dayBoxes.last())
        }
        click(R.id.btn_load_subjects) {
            loadedBatchId = number(R.id.et_batch_id)
            presenter.loadSubjects(loadedBatchId)
        }
        click(R.id.btn_add_classes) {
            presenter.addClassTimings(ArrayList(dayAdapter.days), number(R.id.et_batch_id))
        }
        click(R.id.btn_update_class) {
            presenter.setStartTime(input(R.id.et_start_time))
            presenter.setEndTime(input(R.id.et_end_time))
            presenter.updateClassTiming(number(R.id.et_class_id), number(R.id.et_batch_id))
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun number(id: Int) = input(id).toIntOrNull() ?: CardTypes.Status.INVALID.value

    /** Days kept keep their timings; a newly chosen day gets the first day's. */
    private fun onDaysChosen() {
        val chosen = dayBoxes.filter { it.isChecked }.map { box ->
            dayAdapter.days.firstOrNull { it.dayNumber == box.tag } ?: DayV2(box.tag as Int, box.text.toString())
        }
        dayAdapter.updateDays(chosen)
    }

    private fun showChoices(groupId: Int, items: List<NameId>, chosen: NameId?, onPick: (NameId) -> Unit) {
        val group = findViewById<RadioGroup>(groupId)
        group.removeAllViews()
        for (item in items) {
            group.addView(RadioButton(this).apply {
                text = item.name
                isChecked = item === chosen
                setOnClickListener { onPick(item) }
            })
        }
    }

    private fun pickSubject(subject: NameId) {
        presenter.setSubject(subject)
        presenter.loadFaculties(loadedBatchId.toString(), subject.id, "")
    }

    override fun onSubjectsLoaded() {
        showChoices(R.id.rg_subjects, presenter.getSubjects(), presenter.getSubject()) { pickSubject(it) }
        presenter.getSubject()?.let { pickSubject(it) }
    }

    override fun onFacultiesLoaded() {
        showChoices(R.id.rg_faculties, presenter.getFaculties(), presenter.getFaculty()) { presenter.setFaculty(it) }
    }

    override fun resetData() {
        showChoices(R.id.rg_subjects, presenter.getSubjects(), presenter.getSubject()) { pickSubject(it) }
        showChoices(R.id.rg_faculties, presenter.getFaculties(), presenter.getFaculty()) { presenter.setFaculty(it) }
    }

    override fun onClassAdded() = showToast(R.string.classes_added)

    override fun onClassUpdated() = showToast(R.string.class_updated)

    override fun onTimingChanged(day: DayV2, timingIndex: Int, dayIndex: Int, isStart: Boolean) {
        val timing = day.timingList[timingIndex]
        val time = if (isStart) timing.dayStartTime else timing.dayEndTime
        TimePickerDialog(this, { _, hour, minute ->
            val picked = String.format(Locale.US, "%02d:%02d", hour, minute)
            day.timingList[timingIndex] = if (isStart) DayV2.Timing(picked, timing.dayEndTime, false)
            else DayV2.Timing(timing.dayStartTime, picked, false)
            dayAdapter.updateDay(day, dayIndex)
        }, time.substringBefore(":").toIntOrNull() ?: 9, time.substringAfter(":", "").toIntOrNull() ?: 0, false).show()
    }

    override fun onDayRemoveRequested(dayNumber: Int, dayText: String?) {
        dayBoxes.first { it.tag == dayNumber }.isChecked = false
    }

    companion object {
        private val WEEK = listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
    }
}
