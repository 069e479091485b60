/*
 * Turns game-history timestamps and records into display text: short-style times, day labels
 * relative to today, durations, result summaries, and day groupings. dayLabel is the core, reused
 * by fullDate and groupByDay, so group headings and full dates use the same wording. Dates and
 * times use the default locale and time zone.
 */
package com.ixverix.bingobuddy.ui.screens

import com.ixverix.bingobuddy.model.GameRecord

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Presentation helpers for game history. */
object HistoryFormat {
    fun time(millis: Long): String =
        DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(millis))

    /** "Today", "Yesterday", "Sunday, Nov 2", or with year for older dates. */
    fun dayLabel(millis: Long): String {
        // yesterday subtracts one day of year; Calendar rolls back across month and year, so on
        // Jan 1 it gives Dec 31 of the prior year.
        val cal = Calendar.getInstance().apply { timeInMillis = millis }
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        return when {
            sameDay(cal, today) -> "Today"
            sameDay(cal, yesterday) -> "Yesterday"
            // Older dates in the current year show the weekday; dates from other years, including
            // future ones, show the year instead.
            cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) ->
                SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(Date(millis))
            else ->
                SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(millis))
        }
    }

    /**
     * Joins a day label and a time, e.g. "Yesterday at 3:05 PM".
     */
    fun fullDate(millis: Long): String = "${dayLabel(millis)} at ${time(millis)}"

    fun duration(record: GameRecord): String {
        // Worked example: 135 minutes gives "2h 15m", 45 gives "45 min", and 0 or a negative value
        // gives "under a minute".
        val m = record.durationMinutes
        return when {
            m < 1 -> "under a minute"
            m < 60 -> "$m min"
            else -> "${m / 60}h ${m % 60}m"
        }
    }

    /** A short, human summary of how the game ended. */
    fun result(record: GameRecord): String = when {
        // A win is checked first, so remaining is ignored for wins; a null remaining falls through
        // to the calls-only summary.
        record.isWin -> "Bingo in ${record.calls.size} calls"
        record.remaining == 1 -> "1 number away · ${record.calls.size} calls"
        record.remaining != null -> "${record.remaining} numbers away · ${record.calls.size} calls"
        else -> "${record.calls.size} calls"
    }

    /** Groups records into day buckets, preserving input order. */
    fun groupByDay(records: List<GameRecord>): List<Pair<String, List<GameRecord>>> =
        records.groupBy { dayLabel(it.endedAt) }.toList()

    /**
     * Two calendars count as the same day when both year and day of year match.
     */
    private fun sameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
