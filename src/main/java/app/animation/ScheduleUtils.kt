/*
 * Converts the colon-separated time and date strings kept on ProfilesData into millis and back,
 * finds the next start and end of a profile's run, and formats clock times and remaining durations
 * for display. getProfileNextRunTime and getCorrectStartAndEndStatusDay follow the same path:
 * getMillisAtTime places the profile's start time on the date of now, getMillisAtOrAfter places
 * the end at or after that, and getNextRunDayMillis steps forward by weekday or by month or year.
 * Dates are written as "day:month:year" with the zero-based month that Time and Calendar use, and
 * toMillis and createDate read them back in that form. Apart from two pattern strings, the object
 * holds no state.
 */
package app.animation

import android.content.Context
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.text.format.Time
import app.contacts.model.ProfilesData
import app.core.UiUtils
import logging.Logger
import com.zalneren.smsautoreplytextmessagefree.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.StringTokenizer

object ScheduleUtils {
    // Format that may be used for dates and hours.
    private var timeFormat = "HH:mm"
    /**
     * Pattern for formatDayMonthYear: day, abbreviated month name and two-digit year, separated by
     * colons.
     */
    private var dateFormat = "dd:MMM:yy"


    /**
     * No zero padding is added: hour 9 and minute 5 give "9:5". Any negative part gives "".
     * isTimeMatching and isStartTimeNow compare strings against this unpadded form.
     */
    @JvmStatic
    fun formatTime(h: Int, m: Int): String {
        return if (h >= 0 && m >= 0) "$h:$m" else ""
    }

    /**
     * True only when both instants show the same hour and minute and are less than 60000 ms apart.
     * For example, 10:00:59 and 10:01:00 are one second apart but differ in minute, so the result
     * is false.
     */
    @JvmStatic
    fun isWithinMinute(time1: Long, time2: Long): Boolean {
        val date1 = Time()
        date1.set(time1)
        val date2 = Time()
        date2.set(time2)
        val timeStr1 = formatTime(date1.hour, date1.minute)
        val timeStr2 = formatTime(date2.hour, date2.minute)
        val diff = Math.abs(time2 - time1)
        val isNowVal = timeStr1 == timeStr2 && diff < 60000
        Logger.d(
            "Utils",
            "isNow diff=" + diff + " timeStr1=" + timeStr1 + " timeStr2=" + timeStr2 + " isNowVal=" + isNowVal
        )
        return isNowVal
    }

    /**
     * Stores the end date as formatDate output, using Time's zero-based month. A non-positive
     * endTime clears it to "".
     */
    @JvmStatic
    fun setEndDateToProfile(p: ProfilesData, endTime: Long) {
        if (endTime > 0) {
            val endDate = Time()
            endDate.set(endTime)
            p.updateEndDate(formatDate(
                endDate.monthDay,
                endDate.month, endDate.year
            ))
        } else {
            p.updateEndDate("")
        }
    }

    /**
     * Expects at least two elements, [start, end], as returned by getCorrectStartAndEndStatusDay.
     * Status type 2 receives only a start date, and its stored end date is left as it was.
     */
    @JvmStatic
    fun setStartEndDaysToProfile(
        p: ProfilesData,
        startEndDays: LongArray
    ) {
        val start = Date(startEndDays[0])
        val end = Date(startEndDays[1])
        Logger.d("Utils", "setStartEndDaysToProfile start=$start end=$end")
        if (p.statusType == 2) {
            setStartDateToProfile(p, startEndDays[0])
        } else {
            setStartDateToProfile(p, startEndDays[0])
            setEndDateToProfile(p, startEndDays[1])
        }
    }

    /**
     * Returns null when diff is not positive. Otherwise the result is "N <in_days> " followed by
     * "h:mm", with each part present only when it is non-zero. Minutes are rounded up by adding
     * one. For example, 90 min 30 s gives hours 1 and minutes 30+1, so "1:31". 59 min 30 s gives
     * 59+1 = 60 minutes, which carries over to "1:00".
     */
    private fun createDurationString(context: Context, diff: Long): String? {
        var durationStr: String? = null
        Logger.d("Utils", "createDurationString diff=$diff")
        if (diff > 0) {
            var days = diff / (DateUtils.DAY_IN_MILLIS)
            var hours =
                ((diff - days * (DateUtils.DAY_IN_MILLIS)) / (DateUtils.HOUR_IN_MILLIS)).toInt()
            var minutes =
                ((diff / DateUtils.MINUTE_IN_MILLIS).toInt() % 60) + 1
            // Carries an overflow of minutes into hours, then of hours into days.
            while (minutes >= 60) {
                hours++
                minutes -= 60
            }
            while (hours >= 24) {
                days++
                hours -= 24
            }
            val durationBuf = StringBuffer()
            if (days > 0) {
                val inDays = context.getString(R.string.in_days)
                durationBuf.append(days)
                durationBuf.append(" ").append(inDays).append(" ")
            }
            // When hours and minutes are both zero, only the days text remains, including its
            // trailing space.
            if (hours > 0 || minutes > 0) {
                durationBuf.append(hours)
                durationBuf.append(":").append(UiUtils.helpers.padTwoDigits(minutes))
            }
            durationStr = durationBuf.toString()
        } else {
            Logger.warn("Utils", "Warning! Start duration in the past.")
        }
        return durationStr
    }

    /**
     * Scans the repeat weekdays from six days after start's weekday down to one day after it. The
     * first match is therefore the farthest repeat day within the coming week, and start moves
     * forward by that many days. Example: start on weekday 1 with repeat days 1 and 3 tries
     * weekdays 0, 6, 5, 4, then 3 and returns start plus two days. If no other weekday matches,
     * start comes back unchanged. now only feeds the log.
     */
    @JvmStatic
    fun getCorrectEndStatusDay(p: ProfilesData, now: Long, start: Long): Long {
        var start = start
        val startWeekDay = getWeekDay(start)
        val equalsByTimeAndDate =
            isSameDateAndTime(
                start,
                now
            )
        var count = 6
        Logger.d(
            "Utils",
            "getCorrectEndStatusDay start=" + Date(start) + " startWeekDay=" + startWeekDay +
                    " willWorkToday=" + equalsByTimeAndDate + " count=" + count
        )
        while (count > 0) {
            var ind = startWeekDay + count
            // Wraps the index back into the weekday range 0..6.
            if (ind >= 7) ind -= 7
            if (p.isRepeatDay(ind)) {
                start += count * (DateUtils.DAY_IN_MILLIS)
                Logger.d("Utils", "getCorrectEndStatusDay=" + Date(start).toString())
                return start
            }
            count--
        }
        Logger.d("Utils", "getCorrectEndStatusDay=" + Date(start).toString())
        return start
    }

    /**
     * Get start and end dates for running of status.
     * @param p - Profile for status.
     * @return Array with start and end values.
     */
    @JvmStatic
    fun getCorrectStartAndEndStatusDay(p: ProfilesData, now: Long): LongArray {

        Logger.d("Utils", "getCorrectStartAndEndStatusDay " + p.describe())

        // Anchors the start time on the date of now, derives an end at or after it, then asks
        // getNextRunDayMillis for the actual start day. That start may be -1 when no run remains.
        val startTime = p.startTimeValue
        val startTimeDate = getMillisAtTime(startTime, now)
        val endTime = p.endTimeValue
        val endTimeDate = getMillisAtOrAfter(startTimeDate, endTime)
        var start = getClosestDayMillis(p, now, startTimeDate, endTimeDate)
        val isNow =
            isStartTimeNow(p.startTime, startTimeDate, now)

        Logger.d(
            "Utils",
            "getCorrectStartAndEndStatusDay correctStartDay=" + Date(start)
        )
        var endDate: Long
        // With repeat weekdays, the end is the farthest repeat day from getCorrectEndStatusDay,
        // keeping start's time of day. Without them, the end is the profile's end time at or after
        // start.
        if (p.hasRepeatDay()) {
            endDate = getCorrectEndStatusDay(p, now, start)
        } else {
            endDate = getMillisAtOrAfter(start, p.endTimeValue)
        }
        Logger.d(
            "Utils",
            "getCorrectStartAndEndStatusDay correctEndDay=" + Date(endDate)
        )
        // Keeps a positive end from falling before start by moving it one day later.
        if (endDate > 0 && endDate < start) endDate += (DateUtils.DAY_IN_MILLIS)
        return longArrayOf(start, endDate)
    }

    @JvmStatic
    fun formatDate(
        dayOfMonth: Int,
        monthOfYear: Int, year: Int
    ): String {
        // Unpadded and in the order given. Callers pass Time's zero-based month, so the first day
        // of the first month becomes "1:0:" followed by the year. Any negative part gives "".
        return if (dayOfMonth >= 0 && monthOfYear >= 0 && year >= 0) "$dayOfMonth:$monthOfYear:$year" else ""
    }

    /**
     * Steps a calendar from startMillis by one month or one year until it reaches now or later,
     * then returns that first occurrence. The step is chosen only when isRepeatMonthly or
     * isRepeatYearly holds, which getNextRunDayMillis checks before calling. When a month is
     * shorter than the start day, Calendar.add clamps to its last day, and later steps continue
     * from that clamped day. endMillis and dayOfFirstDay are not used to choose the result.
     */
    private fun getNextRunDayMillisWithMonthlyYearlyRepeating(
        now: Long, startMillis: Long,
        endMillis: Long, p: ProfilesData
    ): Long {
        Logger.d(
            "Utils",
            "getNextRunDayMillisWithMonthlyYearlyRepeating now=" + Date(now) +
                    " startMillis=" + Date(startMillis)
        )

        val startCalendar = Calendar.getInstance()
        startCalendar.setTimeInMillis(startMillis)
        val dayOfFirstDay = startCalendar.get(Calendar.DAY_OF_MONTH)
        Logger.d("Utils", "dayOfFirstDay=$dayOfFirstDay")

        var start = startMillis
        while (start < now) {
            if (p.isRepeatMonthly()) {
                startCalendar.add(Calendar.MONTH, 1)
            } else if (p.isRepeatYearly()) {
                startCalendar.add(Calendar.YEAR, 1)
            }
            start = startCalendar.getTimeInMillis()
            Logger.d(
                "Utils",
                "Next Date is " + Date(startCalendar.getTimeInMillis())
            )
        }

        return startCalendar.getTimeInMillis()
    }

    /**
     * A Time in the device's current zone, set to the present moment.
     */
    @JvmStatic
    fun getCurrentTime(): Time {
        val date = Time(Time.getCurrentTimezone())
        date.setToNow()
        return date
    }

    /**
     * First elem is nextStartTime, second nextEndOfRunTime.
     */
    @JvmStatic
    fun getProfileNextRunTime(
        p: ProfilesData,
        now: Long
    ): LongArray {
        Logger.d("Utils", "getProfileNextRunTime")

        // Same anchoring as getCorrectStartAndEndStatusDay: start time on the date of now, end at
        // or after it, then the next run day. A result of -1 means no further run.
        val startTimeParts = p.startTimeValue
        val startTimeDate = getMillisAtTime(startTimeParts, now)
        val endTimeParts = p.endTimeValue
        val endTimeDate = getMillisAtOrAfter(startTimeDate, endTimeParts)
        val nextStartTime = getClosestDayMillis(
            p, now, startTimeDate,
            endTimeDate
        )
        var nextEndOfRunTime: Long
        // Status type 2 has no run window: its end equals its start. A start of -1 (no run) comes
        // back from getNextEndMillis as -1.
        if (p.statusType == 2) {
            nextEndOfRunTime = nextStartTime
        } else {
            nextEndOfRunTime = getNextEndMillis(p, nextStartTime)
        }
        Logger.d(
            "Utils",
            "getProfileNextRunTime nextStartTime=" + Date(nextStartTime) +
                    " nextEndOfRunTime=" + Date(nextEndOfRunTime)
        )
        return longArrayOf(
            nextStartTime,
            nextEndOfRunTime
        )
    }

    @JvmStatic
    fun parseDateTime(time: String?, date: String?): Time? {
        // Returns null if either string is empty. A non-numeric part makes splitToInts throw
        // NumberFormatException.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(date)) return null
        val timeArr = splitToInts(time, ":")
        val dateArr = splitToInts(date, ":")
        val calendar = Time(Time.getCurrentTimezone())
        // The indexed set expands to Time.set(second, minute, hour, monthDay, month, year). Second
        // is 0. Hour and minute come from the first two fields of time. Day, month and year come
        // from the three fields of date, so date needs at least three parts.
        calendar[0, timeArr[1], timeArr[0], dateArr[0], dateArr[1]] = dateArr[2]
        return calendar
    }

    fun getDurationUntil(
        context: Context,
        endTime: String?,
        date: String?
    ): String? {
        // Measured against the system clock, not a passed-in now. Empty input makes toMillis
        // return -1, so diff is negative and the result is null.
        val diff = (toMillis(endTime, date)
                - System.currentTimeMillis())
        return createDurationString(context, diff)
    }


    /**
     * Returns the given time on the day of [now], moved to the next day if it is before [now].
     */
    fun getMillisAtOrAfter(now: Long, timeParts: IntArray?): Long {
        // For example, with now at 22:00 and time parts 6:30, 06:30 today lies in the past, so the
        // result is 06:30 one fixed 24-hour step later.
        val date = getMillisAtTime(timeParts, now)
        return if (date < now) date + (DateUtils.DAY_IN_MILLIS) else date
    }

    /**
     * Returns "" for a negative part. In 24-hour mode both fields are padded, so 9 and 5 give
     * "09:05". Otherwise Android's DateFormat renders a 12-hour time with an am/pm marker from a
     * Date built with only hour and minute.
     */
    @JvmStatic
    fun formatTimeOfDay(
        hour: Int, minute: Int,
        show24: Boolean
    ): String {
        if (hour < 0 || minute < 0) return ""
        if (show24) {
            return UiUtils.helpers.padTwoDigits(hour) + ":" +
                    UiUtils.helpers.padTwoDigits(minute)
        } else {
            return DateFormat.format("hh:mm aaa", Date(0, 0, 0, hour, minute)) as String
        }
    }

    /**
     * Prints the time, a space, then day and short month name. dateArray is read as [day,
     * zero-based month, year]. The hour and minute passed to createDate are 0 because the pattern
     * shows no time. timeArr needs at least two entries and dateArray at least three.
     */
    fun formatTimeAndDate(
        timeArr: IntArray,
        dateArray: IntArray, show24: Boolean
    ): String {
        val buf = formatTimeOfDay(
            timeArr[0], timeArr[1],
            show24
        )
        val dateFormat: java.text.DateFormat = SimpleDateFormat("dd MMM")
        return buf + " " + dateFormat.format(
            createDate(
                0, 0,
                dateArray[0], dateArray[1], dateArray[2]
            )
        )
    }

    /**
     * Empty or null input yields [0, 0, 0], so callers that index up to 2 do not fail.
     * StringTokenizer skips empty tokens, so "10::5" yields only two values. The array length
     * equals the token count, and a non-numeric token throws NumberFormatException.
     */
    @JvmStatic
    fun splitToInts(
        value: String?,
        separator: String?
    ): IntArray {
        if (TextUtils.isEmpty(value)) return intArrayOf(
            0,
            0,
            0
        )
        val st = StringTokenizer(value, separator, false)
        val values = IntArray(st.countTokens())
        var index = 0
        while (st.hasMoreTokens()) {
            values[index++] = Integer.parseInt(st.nextToken())
        }
        return values
    }

    @JvmStatic
    fun toMillis(time: String?, date: String?): Long {
        // Returns -1 when either string is empty. Otherwise time is read as "hour:minute" and date
        // as "day:month:year", with the zero-based month that formatDate writes.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(date)) return -1
        val timeArr = splitToInts(time, ":")
        val dateArr = splitToInts(date, ":")
        return createDate(
            timeArr[0], timeArr[1],
            dateArr[0], dateArr[1], dateArr[2]
        ).time
    }

    /**
     * Keeps the calendar day of now in the default zone, sets hour and minute from timeParts[0]
     * and timeParts[1], and zeroes seconds and millis. The result may be earlier than now.
     * timeParts must be non-null and have at least two entries.
     */
    @JvmStatic
    fun getMillisAtTime(timeParts: IntArray?, now: Long): Long {
        val calendar: Calendar = GregorianCalendar()
        calendar.timeInMillis = now
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = timeParts!![1]
        calendar[Calendar.HOUR_OF_DAY] = timeParts[0]
        return calendar.time.time
    }

    /**
     * Compares year, month, day, hour and minute in the current zone and ignores seconds, so
     * 10:00:00 and 10:00:59 on the same day are equal.
     */
    fun isSameDateAndTime(startTime: Long, timeSince: Long): Boolean {
        val startDate = Time(Time.getCurrentTimezone())
        startDate.set(startTime)
        val now = Time(Time.getCurrentTimezone())
        now.set(timeSince)
        val isEqDates = startDate.year == now.year && startDate.month == now.month &&
                startDate.monthDay == now.monthDay
        val isEqTimes = startDate.hour == now.hour &&
                startDate.minute == now.minute
        val isEquals = isEqDates && isEqTimes
        Logger.d("Utils", "isEqualsByTimeAndDate return $isEquals")
        return isEquals
    }


    /**
     * A string comparison with formatTime output, so "9:5" matches 09:05 while a padded "09:05"
     * never does.
     */
    fun isTimeMatching(time: String?, startTime: Long): Boolean {
        val startDate = Time(Time.getCurrentTimezone())
        startDate.set(startTime)
        return time == formatTime(startDate.hour, startDate.minute)
    }

    /**
     * True when the clock minute of now equals the startTime string, in unpadded form, and now is
     * within 60 s of startTimeDate.
     */
    fun isStartTimeNow(
        startTime: String?, startTimeDate: Long,
        now: Long
    ): Boolean {
        val date = Time()
        date.set(now)
        val curTime = formatTime(date.hour, date.minute)
        val diff = Math.abs(now - startTimeDate)
        return curTime == startTime && diff < 60000
    }

    /**
     * True when now lies strictly between startTime and endTime, except within the minute of
     * endTime. Otherwise it falls back to isWithinMinute(startTime, now), so the start minute
     * counts even a few seconds before startTime. The two strings are only logged.
     */
    fun isNowInRange(
        startTimeStr: String?,
        endTimeStr: String?, startTime: Long, endTime: Long, now: Long
    ): Boolean {
        Logger.d(
            "Utils",
            "isNow timeStartStr=" + startTimeStr +
                    " timeEndStr=" + endTimeStr + " timeStart=" + startTime +
                    " timeEnd=" + endTime + " now=" + now
        )
        val dateStart = Date(startTime)
        val dateEnd = Date(endTime)
        val dateNow = Date(now)
        Logger.d(
            "Utils",
            "isNow dates timeStart=" + dateStart + " timeEnd=" + dateEnd +
                    " now=" + dateNow
        )
        if (startTime < now && now < endTime) {
            if (!isWithinMinute(endTime, now)) {
                Logger.d(
                    "Utils",
                    "isNow : timeStart < now && now < timeEnd and now not end time -> return true"
                )
                return true
            }
        }
        val isNow = isWithinMinute(startTime, now)
        Logger.d("Utils", "isNow=$isNow")
        return isNow
    }

    /**
     * Mirrors setEndDateToProfile: a positive time is stored as a formatDate string, and any other
     * value clears the start date to "".
     */
    fun setStartDateToProfile(p: ProfilesData, startTime: Long) {
        if (startTime > 0) {
            val startDate = Time()
            startTime.let { startDate.set(it) }
            p.updateStartDate(formatDate(
                startDate.monthDay,
                startDate.month, startDate.year
            ))
        } else {
            p.updateStartDate("")
        }
    }

    /**
     * Never changes profiles with sender type 1. For the rest, an end earlier than the start is
     * moved one day later through setEndFromTime, and the result is true only when that happens.
     */
    fun correctEndDay(p: ProfilesData): Boolean {
        if (p.senderType == 1) {
            Logger.d("Utils", "correctEndDay : don't correct for SENDER_TYPE_BY_DATE")
            return false
        }
        return if (p.startTimeInMillis > p.endTimeInMillis) {
            val endDate = Time()
            endDate.set(
                p.endTimeInMillis + DateUtils.DAY_IN_MILLIS
            )
            p.setEndFromTime(endDate)
            true
        } else {
            Logger.d("Utils", "correctEndDay endDate=" + p.endDate)
            false
        }
    }

    /**
     * Time.weekDay, where 0 is Sunday and 6 is Saturday, in the default zone.
     */
    fun getWeekDay(startDate: Long): Int {
        val date = Time()
        date.set(startDate)
        return date.weekDay
    }

    fun getClosestDayMillis(
        p: ProfilesData, now: Long, startTimeDate: Long,
        endTimeDate: Long
    ): Long {
        val nextStartTime = getNextRunDayMillis(
            now, startTimeDate,
            endTimeDate, p
        )
        val nextStartTimeRStr = if (nextStartTime == -1L) "-1" else Date(nextStartTime).toString()
        Logger.d(
            "Utils", "getClosestDayMillis is " +
                    nextStartTimeRStr
        )
        return nextStartTime
    }

    fun getNextEndMillis(p: ProfilesData, nextStartTime: Long): Long {
        // A negative start, which means no run, yields -1. Without a stored start date, the end is
        // the end time at or after the start.
        if (nextStartTime < 0) return -1
        val correctDayOfEndTime = p.startDate ?: return getMillisAtOrAfter(nextStartTime, p.endTimeValue)
        val endTimeStr = p.endTime
        // The end time on the stored start date, advanced by whole days until it is not before
        // nextStartTime. Example: 18:00 three days before a 09:00 start moves through three steps
        // to 18:00 on the start's own day.
        var result = toMillis(endTimeStr, correctDayOfEndTime)
        while (result < nextStartTime) {
            result += (DateUtils.DAY_IN_MILLIS)
        }
        return result
    }

    /**
     * Starts from the current moment and overwrites each field down to millis, taking month as
     * zero-based. Calendar is lenient by default, so an out-of-range day rolls into the next
     * month.
     */
    fun createDate(
        h: Int, m: Int, day: Int,
        month: Int, year: Int
    ): Date {
        val calendar: Calendar = GregorianCalendar()
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = m
        calendar[Calendar.HOUR_OF_DAY] = h
        calendar[Calendar.DATE] = day
        calendar[Calendar.MONTH] = month
        calendar[Calendar.YEAR] = year
        return calendar.time
    }

    /**
     * Writes "day:month:year" with Calendar's zero-based month, the same layout that formatDate
     * produces and toMillis reads. A null date gives "".
     */
    fun formatDateParts(date: Date?): String {
        if (date == null) return ""
        val calendar: Calendar = GregorianCalendar()
        calendar.time = date
        return "" + calendar[Calendar.DAY_OF_MONTH] + ":" + calendar[Calendar.MONTH] +
                ":" + calendar[Calendar.YEAR]
    }

    /**
     * Gets the next possible day to run for the profile.
     * Next day is equal or more millis than the given parameter.
     *
     * @param now         current time in millis.
     */
    fun getNextRunDayMillis(
        now: Long, startMillis: Long,
        endMillis: Long, p: ProfilesData
    ): Long {
        Logger.d(
            "Utils",
            "getNextRunDayMillis startMillis=" + Date(startMillis) + " endMillis=" + Date(
                endMillis
            )
        )

        // Monthly and yearly repeats step by calendar units, and endMillis plays no part there.
        if (p.isRepeatMonthly() || p.isRepeatYearly()) {
            return getNextRunDayMillisWithMonthlyYearlyRepeating(
                now, startMillis,
                endMillis, p
            )
        } else {
            var startMillis = startMillis
            var endMillis = endMillis
            val nowWeekDay = getWeekDay(now)
            Logger.d(
                "Utils",
                "getNextRunDayMillis nowWeekDay=$nowWeekDay"
            )
            // Last permitted start: the start time on the stored end date. It is kept only when
            // that moment has already passed, and otherwise set to -1.
            var lastRunTime = if (p.endDate == null) -1L
            else toMillis(p.startTime, p.endDate)
            if (lastRunTime > now) lastRunTime = -1
            Logger.d(
                "Utils",
                "getNextRunDayMillis lastRunTime=" + Date(lastRunTime)
            )
            // Moves both bounds back one day because the loop begins at i = -1, which is
            // yesterday. Each pass then advances them one day, so nine passes cover yesterday
            // through seven days ahead.
            startMillis -= (DateUtils.DAY_IN_MILLIS)
            endMillis -= (DateUtils.DAY_IN_MILLIS)
            Logger.d(
                "Utils",
                "getNextRunDayMillis before startMillis=" + Date(startMillis)
            )
            run {
                var i = -1
                while (i < 8) {
                    var ind = nowWeekDay + i
                    if (ind >= 7) ind -= 7
                    val hasRepeatByDays = p.hasRepeatDay()
                    val isRepeatDay = p.isRepeatDay(ind)
                    Logger.d(
                        "Utils",
                        "ind=" + ind + " hasRepeatByDays=" +
                                hasRepeatByDays + " RepeatByDay=" + isRepeatDay
                    )
                    // A day qualifies when the profile has no weekday repeats at all, or when this
                    // weekday is one of them.
                    if (!hasRepeatByDays || isRepeatDay) {
                        // On now's weekday, if the current clock minute equals the start time, the
                        // candidate is returned at once.
                        if (nowWeekDay == ind &&
                            isTimeMatching(p.startTime, now)
                        ) {
                            Logger.d(
                                "Utils",
                                "1 getNextRunDayMillis return $startMillis"
                            )
                            return startMillis
                        }
                        if (startMillis >= now &&
                            (startMillis < lastRunTime || lastRunTime < 0 || (now < lastRunTime))
                        ) {
                            Logger.d("Utils", "startMillis >= now 1")
                            return startMillis
                        }
                        if (startMillis >= now && startMillis > lastRunTime) {
                            Logger.d("Utils", "start in this date.")
                            return startMillis
                        }
                        // A candidate whose end still lies ahead is returned even if its start has
                        // passed. For example, start 09:00, end 17:00 and now 12:00 return today's
                        // 09:00, the run in progress.
                        if (endMillis >= now) {
                            Logger.d("Utils", "startMillis >= now 2")
                            return startMillis
                        }
                    }
                    // A non-repeating profile whose candidate has reached the past last run time
                    // gets -1, meaning no more runs.
                    if (lastRunTime > 0 && startMillis >= lastRunTime &&
                        !p.isRepeat()
                    ) {
                        Logger.d(
                            "Utils",
                            "startMillis more than last run time"
                        )
                        return -1
                    }
                    if (ind < 7) {
                        startMillis += (DateUtils.DAY_IN_MILLIS)
                        endMillis += (DateUtils.DAY_IN_MILLIS)
                        Logger.d(
                            "Utils",
                            "getNextRunDayMillis set startMillis=" + Date(
                                startMillis
                            )
                        )
                    }
                    i++
                }
            }
            // Reached only when no day qualified. startMillis is then eight days past the anchored
            // start.
            Logger.d(
                "Utils",
                "2 getNextRunDayMillis return startMillis long=$startMillis"
            )
            return startMillis
        }
    }

    /**
     * Format date by #dateFormat.
     *
     * @param date Date for formatting
     * @return String date formatted.
     */
    fun formatDayMonthYear(date: Date?): String {
        // A new formatter per call, using the default locale, so the month name follows the device
        // language.
        return if (date == null) "" else SimpleDateFormat(dateFormat).format(date)
    }

    /**
     * Format time by #timeFormat.
     *
     * @param date Date which contains time.
     * @return String time formatted.
     */
    fun formatTimeOfDate(date: Date?): String {
        // "HH:mm", padded 24-hour time.
        return if (date == null) "" else SimpleDateFormat(timeFormat).format(date)
    }

    /**
     * Get string represent time by <code>show24</code> param.
     * if <code>show24</code> is true return 24-format
     * else return 12-hour format with AM/PM.
     */
    fun getShowTimeString(
        date: Date?,
        show24: Boolean
    ): String {
        if (date == null) return ""
        val dateStr: String
        if (show24) {
            Logger.info(
                "Utils", "getShowTimeString: " + SimpleDateFormat(
                    timeFormat
                ).format(date)
            )
            dateStr = SimpleDateFormat(timeFormat).format(date)
        } else {
            // Android's DateFormat with a 12-hour pattern and an am/pm marker.
            dateStr = DateFormat.format("hh:mm aaa", date) as String
        }
        return dateStr
    }

    /**
     * Returns 0 when the profile starts now: within the minute when needCheckNow is set, or, for
     * status type 1, when now falls inside its window. Returns 1 after appending the time left
     * until the start to durationBuf. Returns -1, leaving the buffer untouched, when no duration
     * results because the start is past or its strings are empty.
     */
    fun appendStartInString(
        context: Context, durationBuf: StringBuilder,
        p: ProfilesData, needCheckNow: Boolean, now: Long
    ): Int {
        var startInString = -1
        val profileId = p.profileId
        val startTime = p.startTime
        Logger.d(
            "Utils",
            "getStartInString for profileId=$profileId startTime=$startTime"
        )

        // if duration is very small
        if (needCheckNow && isWithinMinute(p.startTimeInMillis, now)) {
            startInString = 0
        } else if (p.statusType == 1 &&
            isNowInRange(
                p.startTime,
                p.endTime, p.startTimeInMillis, p.endTimeInMillis, now
            )
        ) {
            startInString = 0
        } else {
            val duration =
                getDurationUntil(
                    context,
                    p.startTime, p.startDate
                )
            if (!TextUtils.isEmpty(duration)) {
                durationBuf.append(duration)
                startInString = 1
            }
        }
        return startInString
    }
}
