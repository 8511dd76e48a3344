package au.edu.prilerix.shuttle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays the Android host. It launches the manifest's launcher activity,
 * lets its looper and the downloads run, and prints what the screen shows.
 * Run with: mvn -q test -Dtest=Start -Dshuttle.api=http://127.0.0.1:PORT/api
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        ListView routeMenu = (ListView) activity.findViewById(R.id.route_menu);
        idleUntil(() -> routeMenu.getAdapter() != null || ShadowToast.getLatestToast() != null);
        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("From:  " + text(activity, R.id.from_station));
        System.out.println("To:    " + text(activity, R.id.to_station));
        for (String row : rows((ListView) activity.findViewById(R.id.list_view))) {
            System.out.println("  " + row);
        }
        if (activity.findViewById(R.id.no_trips_available).isShown()) {
            System.out.println("  " + text(activity, R.id.no_trips_available));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts the activity that the manifest names as the launcher, as the host does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Runs the main looper, where the downloads answer, until done holds or 40 seconds pass: an
     * unreachable API answers only when the download times out after 30 seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each timetable row as the list draws it: the text of its shown views, left to right. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder shown = new StringBuilder();
            for (int id : new int[] { R.id.route, R.id.depart, R.id.eta, R.id.arrive, R.id.duration }) {
                TextView view = (TextView) row.findViewById(id);
                if (view.getVisibility() == View.VISIBLE) {
                    shown.append(String.format("%-9s", view.getText()));
                }
            }
            if (row.findViewById(R.id.row_disabled).getVisibility() == View.VISIBLE) {
                shown.append("accessible");
            }
            rows.add(shown.toString().trim());
        }
        return rows;
    }
}
