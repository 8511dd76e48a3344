/*
 * Checks how WebService shares one downloaded bootstrap between callers. fetch() asks the
 * generated singleton for it, idles the main looper until the callback has fired, and returns the
 * result, or null on error. The test stops and restarts the server through BusApiRule and moves
 * the static pull time back to cross the six-hour limit.
 */
package au.edu.prilerix.shuttle.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import au.edu.prilerix.shuttle.BusApiRule;
import au.edu.prilerix.shuttle.Start;
import au.edu.prilerix.shuttle.models.Bootstrap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    @Rule
    public BusApiRule api = new BusApiRule();

    static Bootstrap fetch() throws InterruptedException {
        final Object[] answer = new Object[2];
        WebService_.getInstance_(RuntimeEnvironment.getApplication()).getBootstrap((e, result) -> {
            // answer[0] gets the error if any, otherwise the result, so the wait ends on either
            // outcome; answer[1] keeps only the result, so a failure returns null.
            answer[0] = e == null ? result : e;
            answer[1] = result;
        });
        Start.idleUntil(() -> answer[0] != null);
        assertNotNull(answer[0]);
        return (Bootstrap) answer[1];
    }

    @Test
    public void bootstrapIsSharedForSixHoursAndAFailureIsNotKept() throws Exception {
        Bootstrap first = fetch();
        assertNotNull(first);
        assertNotNull(first.routes.get("A").name);
        api.stop();
        assertSame(first, fetch());
        // With the server down, data pulled 5 h 59 min ago is still handed back; one more minute
        // reaches six hours, a download is tried and fails, and null comes back.
        WebService.timePulled -= 1000L * 60 * (60 * 6 - 1);
        assertSame(first, fetch());
        WebService.timePulled -= 1000L * 60;
        assertNull(fetch());
        // Once the server runs again a new instance arrives, so the expired copy is not handed out
        // after the failed attempt.
        api.start();
        Bootstrap again = fetch();
        assertNotNull(again);
        assertNotSame(first, again);
    }
}
