package co.classplus.app.data.model.days

import java.io.Serializable

/** A weekday ([dayNumber] as in java.util.Calendar) and its class time slots. */
class DayV2(val dayNumber: Int, val dayText: String?, val timingList: ArrayList<Timing> = ArrayList()) : Serializable {

    /** A slot's times as "HH:mm"; empty until picked. */
    class Timing(val dayStartTime: String = "", val dayEndTime: String = "", val isSelected: Boolean = false) : Serializable
}
