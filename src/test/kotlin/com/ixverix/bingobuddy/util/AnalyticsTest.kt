/*
 * Checks that Analytics sends two tracked events and one problem report in one batch and in order.
 * The events are read from StandIns as JSON once they are posted. Events from other tests are
 * filtered out by the job_test marker: an event name prefix for track, or the props area for
 * problem.
 */
package com.ixverix.bingobuddy.util

import androidx.test.core.app.ApplicationProvider
import com.ixverix.bingobuddy.awaitValue
import com.ixverix.bingobuddy.stubs.StandIns
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J8: tracked events are batched and posted to the analytics endpoint. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun trackedEventsArriveInOneBatch() {
        StandIns.start()
        Analytics.init(ApplicationProvider.getApplicationContext())
        Analytics.track("job_test_opened", mapOf("screen" to "play", "cards" to 3))
        Analytics.track("job_test_marked")
        Analytics.problem("job_test", "no_card")
        // A batch under 25 events goes out 5 s after its first event.
        val events = awaitValue("the posted batch", seconds = 15) {
            // Evaluates to null until exactly three matching events are posted.
            StandIns.analyticsEvents().map { Json.parseToJsonElement(it).jsonObject }
                .filter { it["props"]!!.jsonObject["area"]?.jsonPrimitive?.content == "job_test" ||
                    it["eventName"]!!.jsonPrimitive.content.startsWith("job_test") }
                .takeIf { it.size == 3 }
        }
        assertEquals(listOf("job_test_opened", "job_test_marked", "problem"), events.map { it["eventName"]!!.jsonPrimitive.content })
        // toString of a JSON number has no quotes, so "3" shows that cards was sent as a number,
        // not the string "\"3\"".
        assertEquals("3", events[0]["props"]!!.jsonObject["cards"].toString())
    }
}
