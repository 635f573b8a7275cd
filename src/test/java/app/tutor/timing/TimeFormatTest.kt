package app.tutor.timing

import app.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeFormatTest {
    @Test
    fun formatsAndIncrementsTimes() {
        assertEquals(listOf("12:00 AM", "9:05 AM", "12:30 PM", "11:59 PM", "", ""),
            listOf("00:00", "09:05", "12:30", "23:59", "", "25:00").map { DateUtils.formatTime(it) })
        assertEquals(listOf("10:00", "00:30", "", "x"),
            listOf("09:00", "23:30", "", "x").map { DateUtils.incrementTime(it, 1) })
    }
}
