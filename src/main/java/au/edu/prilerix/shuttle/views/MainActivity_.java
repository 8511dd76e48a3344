/*
 * Does the wiring for MainActivity: it injects the web service, binds the drawer and day list, and
 * routes map-button and row taps to the parent's handlers. onCreate makes its own view-change
 * notifier current around super.onCreate, and setContentView then fires onViewChanged. There the
 * stored version is compared with the app's, saved stops are loaded, the timetable is shown, the
 * drawer toggle is set up, bootstrap data is fetched to check the saved stops, and the drawer
 * opens shortly after.
 */
package au.edu.prilerix.shuttle.views;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.models.Route;
import au.edu.prilerix.shuttle.models.Stop;
import au.edu.prilerix.shuttle.services.TripsService;
import au.edu.prilerix.shuttle.services.WebService_;

import com.koushikdutta.async.future.FutureCallback;

import java.util.List;
import java.util.Map;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The own notifier is current only while super.onCreate runs, so this listener registers
        // with it, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injected before any view setup, because onViewChanged needs web for clearCache and
        // getBootstrap.
        this.web = WebService_.getInstance_(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate keeps the parent's requestWindowFeature ahead of
        // it, and the call reaches onViewChanged through onViewChangedNotifier_.
        setContentView(R.layout.main_view);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platforms older than Eclair do not call onBackPressed themselves, so only the first back
        // press, not key repeats, is forwarded here, and the key still goes on to super.
        if(SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final View findViewById(int id) {
        // Activity's findViewById is generic; HasViews wants this plain form.
        return super.findViewById(id);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so each new layout reruns onViewChanged in full,
        // including the version check, the fetch and the delayed drawer opening.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        drawer = ((DrawerLayout) hasViews.findViewById(R.id.navigation_drawer));
        calendarMenu = ((ListView) hasViews.findViewById(R.id.calendar_menu));
        {
            View view = hasViews.findViewById(R.id.map_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        MainActivity_.this.callMapDrawer();
                    }
                });
            }
        }
        {
            AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(R.id.calendar_menu));
            if (view != null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        MainActivity_.this.calendarSelected(position);
                    }
                });
            }
        }
        final SharedPreferences shared = getSharedPreferences("stops", Context.MODE_PRIVATE);
        // check version.
        final int version = shared.getInt("version", 1);
        final int curVersion = getAppVersion();
        // The stored version defaults to 1 when absent, so a first run only resets if versionCode
        // is above 1, and getAppVersion returning 0 on failure never triggers it.
        if (version < curVersion) {
            //clear all preselect stops
            shared.edit().clear().commit();
            // Clearing removes the saved stops too, so the defaults below apply, and the version
            // is written afterwards in its own commit because clear wiped it.
            web.clearCache();
            shared.edit().putInt("version", curVersion).commit();
        }
        MainActivity.start = shared.getString("from", "Northfields Avenue");
        MainActivity.stop = shared.getString("to", "North Wollongong Station");
        // Each view setup starts on today, row 0, the row that onResume then checks.
        MainActivity.day = 0;
        // The timetable is shown at once from the saved stops, before the bootstrap check below
        // can replace them.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, MainActivity.createTimetableFragment()).commit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // enable ActionBar app icon to behave as action to toggle nav drawer
            final ActionBar actionBar = getActionBar();
            // The toggle keeps the title in step with the drawer: closing restores childTitle,
            // while opening shows a fixed title and moves focus to the day list.
            this.toggle = new ActionBarDrawerToggle(this, drawer, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    getActionBar().setTitle(childTitle);
                }

                // Called when a drawer has settled in a completely open state.
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    getActionBar().setTitle("UOW Shuttle");
                    calendarMenu.requestFocus();
                }

            };
            drawer.setDrawerListener(toggle);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The callback acts only on success; on an error the saved stops and the current timetable
        // stay as they are.
        web.getBootstrap(new FutureCallback<Bootstrap>() {
            @Override
            public final void onCompleted(Exception ex, Bootstrap result) {
                if (ex == null) {
                    MainActivity_.this.data = result;
                    // check if stop selection are valid.
                    final Map<Stop, List<Route>> stopMap = TripsService.getStopRoutes(data);
                    boolean found = false;
                    boolean foundTo = false;
                    for (Stop stop : stopMap.keySet()) {
                        if (stop.name.equals(MainActivity.start)) {
                            found = true;
                        }
                        if (stop.name.equals(MainActivity.stop)) {
                            foundTo = true;
                        }
                    }
                    if (!found) {
                        // A saved name missing from the data falls back to the first stop in the
                        // map's iteration order, and the fallback is saved at once.
                        MainActivity.start = stopMap.keySet().iterator().next().name;
                        shared.edit().putString("from", MainActivity.start).commit();
                    }
                    if (!foundTo) {
                        MainActivity.stop = stopMap.keySet().iterator().next().name;
                        shared.edit().putString("to", MainActivity.stop).commit();
                    }
                    // The timetable is rebuilt only when a stop was replaced, so a valid saved
                    // pair keeps the fragment shown earlier.
                    if (!found || !foundTo) {
                        // The user may have left before the download finished, after state was
                        // saved, where a plain commit throws IllegalStateException.
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, MainActivity.createTimetableFragment()).commitAllowingStateLoss();
                    }
                }
            }
        });

        // always show calendar menu once the app launch.
        new Handler().postDelayed(new Runnable() {
            // Posted to a Handler on the current thread's looper, the drawer opens 400 ms after
            // setup rather than during it.
            @Override
            public void run() {
                drawer.openDrawer(Gravity.LEFT);
            }
        }, 400);
    }
}
