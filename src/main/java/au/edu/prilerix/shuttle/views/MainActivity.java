/*
 * Hosts the timetable screen, with a navigation drawer holding a map button and a fourteen-row day
 * list, and a content area that switches between a map fragment and a timetable fragment. The
 * chosen start stop, end stop and day offset live in static fields that createTimetableFragment
 * reads. Every path that changes them, such as a day tap or a stop-selection result, therefore
 * replaces the timetable afterwards. MainActivity_ is the subclass that assigns drawer,
 * calendarMenu, web and toggle.
 */
package au.edu.prilerix.shuttle.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.services.WebService;
import au.edu.prilerix.shuttle.utils.Utils;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EActivity(R.layout.main_view)
public class MainActivity extends FragmentActivity {

    @ViewById(R.id.navigation_drawer)
    DrawerLayout drawer;

    @ViewById (R.id.calendar_menu)
    ListView calendarMenu;
    
    @Click (R.id.map_button)
    void callMapDrawer() {
        // The type check keeps a repeated tap from replacing a map that is already shown with a
        // fresh instance.
        if (!(getSupportFragmentManager().findFragmentById(R.id.content_view) instanceof MapFragment_)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view, new MapFragment_()).commit();
        }
        drawer.closeDrawer(Gravity.LEFT);
    }
    
    @ItemClick(R.id.calendar_menu)
    void calendarSelected(int rowIndex) {
        Log.d("uow.shuttlebus", "calendar selected: " + rowIndex);
        // The row index doubles as the day offset, since onResume puts today at row 0 and the day
        // n days ahead at row n.
        day = rowIndex;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, createTimetableFragment()).commit();
        drawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * Request types for loadStopSelectionFragment; both it and onActivityResult subtract one, so
     * start uses request code 0 and stop uses 1.
     */
    public static final class SELECTION {
        public static final int START_SELECTION = 1;
        public static final int STOP_SELECTION = 2;

        protected SELECTION() {}
    }

    Bootstrap data;
    Activity ctx = this;

    /**
     * Static so that the static createTimetableFragment can read them; they outlive any one
     * instance, and MainActivity_ reloads start and stop from preferences and sets day to 0
     * whenever its views are set up.
     */
    static String start;
    static String stop;
    static int day;

    /**
     * Kept so the drawer listener can restore this title when the drawer closes.
     */
    String childTitle = "UOW Shuttle";

    ActionBarDrawerToggle toggle;

    @Bean
    WebService web;

    public final void setTitle(String title) {
        this.childTitle = title;
        getActionBar().setTitle(childTitle);
    }

    public final void closeMenu() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }


    @Override
    protected void onCreate(Bundle instanceState) {
        // Window features must be requested before any content view is set, and MainActivity_ sets
        // its layout only after this method returns.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(instanceState);
        setProgressBarIndeterminate(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> list = new ArrayList<String>();
        list.add("Today");
        list.add("Tomorrow");
        // Offsets 2 through 13 get dated labels after Today and Tomorrow, so the 14 row indices
        // match the day offsets used by createTimetableFragment.
        for (int i = 2; i < 14; i++) {
            LocalDate day = new LocalDate().plusDays(i);
            list.add(Utils.getDateWithOrdinal(day));
        }
        calendarMenu.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_activated_1, list));
        // Highlights the row of the current day offset each time the list is rebuilt on resume.
        calendarMenu.setItemChecked(day, true);
        
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and on RESULT_OK the chosen stop name is read from the
        // EXTRA_STOP extra.
        if (resultCode == Activity.RESULT_OK) {
            String selected = (String) data.getExtras().get("EXTRA_STOP");
            if (requestCode == SELECTION.START_SELECTION - 1) {
                MainActivity.start = selected;
            } else if (requestCode == SELECTION.STOP_SELECTION - 1) {
                MainActivity.stop = selected;
            }
            // Both stops are written together, so the stop not picked this time is saved again
            // with its current value.
            getSharedPreferences("stops", Context.MODE_PRIVATE).edit().putString("from", MainActivity.start).putString("to", MainActivity.stop).commit();
            // commitAllowingStateLoss is used because this callback runs before the activity
            // resumes, when a plain commit can throw IllegalStateException.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view, createTimetableFragment()).commitAllowingStateLoss();
        }
    }

    public static TimetableFragment createTimetableFragment() {
        LocalDate date = new LocalDate().plusDays(day);
        return TimetableFragment_.builder().start(start).stop(stop).date(date).build();
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the activity while the drawer is open; otherwise it opens the drawer,
        // so leaving from the content view takes two presses.
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            super.onBackPressed();
        } else {
            drawer.openDrawer(Gravity.LEFT   );
        }
    }

    public final int getAppVersion() {
        try {
            final String packageName = ctx.getPackageName();
            return ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            // Any exception yields 0 instead of propagating.
            return 0;
        }
    }

    public final void loadStopSelectionFragment(int selectionType) {
        final Intent intent = new Intent(ctx, StopSelectionActivity_.class);
        startActivityForResult(intent, selectionType - 1);
    }
}
