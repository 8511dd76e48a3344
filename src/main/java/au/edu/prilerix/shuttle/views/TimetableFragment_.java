/*
 * Wires the base timetable fragment into the Android lifecycle. onCreate runs init_, which copies
 * the builder's arguments into start, date and stop, looks up the web service and activity, and
 * calls afterInject. onCreateView inflates the timetable layout, and onViewCreated fires the
 * notifier, whose onViewChanged binds every view field, attaches click listeners and only then
 * calls afterViews. So afterInject has built timeAdapt before afterViews checks it and sets it on
 * the list. The options menu adds a filter button that toggles the route drawer, and
 * FragmentBuilder_ packs the arguments into a Bundle.
 */
package au.edu.prilerix.shuttle.views;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.services.WebService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

public final class TimetableFragment_
        extends TimetableFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is swapped in around init_ and the previous one is restored
        // afterwards, so the listener registered next goes to onViewChangedNotifier_ and no other.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("all")
    public View findViewById(int id) {
        // Gives null until onCreateView has stored the root view, so lookups made earlier find
        // nothing.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns no view by default, so in practice the timetable layout is
        // inflated here and kept for findViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.timetable, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews, so ids resolve through
        // findViewById against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.timetable_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance. Only filter_button is handled here, and any other
        // item returns false so something else can handle it.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch(item.getItemId()) {
            case R.id.filter_button:
                onOptionsHamburger();
                return true;
        }
        return false;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // Each key is read only if present. A missing date leaves date null, which afterInject
        // turns into an activity restart when getDateString throws a NullPointerException.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("start")) {
                start = args_.getString("start");
            }
            if (args_.containsKey("date")) {
                date = ((LocalDate) args_.getSerializable("date"));
            }
            if (args_.containsKey("stop")) {
                stop = args_.getString("stop");
            }
        }
        setHasOptionsMenu(true);
        // web and ctx must be set before afterInject, which uses ctx for the title and the
        // adapter.
        web = WebService_.getInstance_(getActivity());
        ctx = ((MainActivity) getActivity());
        afterInject();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        noTripsView = hasViews.findViewById(R.id.no_trips_available);
        drawer = ((DrawerLayout) hasViews.findViewById(R.id.timetable_drawer));
        timesList = ((ListView) hasViews.findViewById(R.id.list_view));
        toStation = ((TextView) hasViews.findViewById(R.id.to_station));
        routeMenu = ((ListView) hasViews.findViewById(R.id.route_menu));
        fromStation = ((TextView) hasViews.findViewById(R.id.from_station));
        swapStops = ((ImageView) hasViews.findViewById(R.id.swap_stops));
        // Each listener is attached only if the layout has that id. The label and the station text
        // call the same handler: text_from and from_station both call onFromClick, and text_to and
        // to_station both call onToClick.
        View view_text_from = hasViews.findViewById(R.id.text_from);
        if (view_text_from != null) {
            view_text_from.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TimetableFragment_.this.onFromClick();
                }

            }
            );
        }
        View view_text_to = hasViews.findViewById(R.id.text_to);
        if (view_text_to != null) {
            view_text_to.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TimetableFragment_.this.onToClick();
                }

            }
            );
        }
        View view_to_station = hasViews.findViewById(R.id.to_station);
        if (view_to_station != null) {
            view_to_station.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TimetableFragment_.this.onToClick();
                }

            }
            );
        }
        View view_from_station = hasViews.findViewById(R.id.from_station);
        if (view_from_station != null) {
            view_from_station.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TimetableFragment_.this.onFromClick();
                }

            }
            );
        }
        // The route list is looked up again as an AdapterView to attach the click handler, in
        // addition to being bound to routeMenu above.
        AdapterView<?> adapterView_route_menu = ((AdapterView<?> ) hasViews.findViewById(R.id.route_menu));
        if (adapterView_route_menu!= null) {
            adapterView_route_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?>  parent, View view, int position, long id) {
                    // The item is the route name from the adapter that updateRouteTimes sets,
                    // where position 0 is "All".
                    TimetableFragment_.this.onRoute((String) parent.getAdapter().getItem(position));
                }

            }
            );
        }
        // Runs last so that timesList, noTripsView, swapStops and the other fields it uses are
        // already bound.
        afterViews();
    }

    /**
     * Collects the arguments under the keys "start", "date" and "stop", which are the same keys
     * init_ reads back. build hands the Bundle to a new fragment.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public TimetableFragment build() {
            TimetableFragment_ fragment_ = new TimetableFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public TimetableFragment_.FragmentBuilder_ start(String start) {
            args_.putString("start", start);
            return this;
        }

        public TimetableFragment_.FragmentBuilder_ date(LocalDate date) {
            // LocalDate is stored as a Serializable, and init_ casts it back the same way.
            args_.putSerializable("date", date);
            return this;
        }

        public TimetableFragment_.FragmentBuilder_ stop(String stop) {
            args_.putString("stop", stop);
            return this;
        }

    }

}
