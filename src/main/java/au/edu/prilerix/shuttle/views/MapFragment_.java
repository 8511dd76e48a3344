/*
 * Subclass that supplies MapFragment's dependencies and views and runs its setup in lifecycle
 * order. onCreate injects the web service and the MainActivity context, and onCreateView inflates
 * the map layout. onViewCreated then fires onViewChanged, which binds the drawer, the list and the
 * nested map fragment before calling afterViews. It also adds the action-bar menu, whose filter
 * button toggles the drawer.
 */
package au.edu.prilerix.shuttle.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.services.WebService_;

import com.google.android.gms.maps.SupportMapFragment;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapFragment_
    extends MapFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that registerOnViewChangedListener attaches to it,
        // then restores the previous one afterwards. web and ctx are set before super.onCreate so
        // they are ready for later lifecycle calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setHasOptionsMenu(true);
        web = WebService_.getInstance_(getActivity());
        ctx = ((MainActivity) getActivity());
        ctx.setTitle("Map");
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null until onCreateView has stored the content view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MapFragment keeps Fragment's default onCreateView, which returns null, so map_view is
        // inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.map_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        routesList = ((ListView) hasViews.findViewById(R.id.map_menu));
        drawer = ((DrawerLayout) hasViews.findViewById(R.id.map_drawer));
        // The map is looked up in the activity's support fragment manager, not in this fragment's;
        // it is null if the activity is not a FragmentActivity.
        mapFragment = ((SupportMapFragment)(getActivity() instanceof FragmentActivity? (getActivity().getSupportFragmentManager().findFragmentById(R.id.map)) : null));
        View view_map_menu = hasViews.findViewById(R.id.map_menu);
        if (view_map_menu!= null) {
            ((AdapterView) view_map_menu).setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    MapFragment_.this.onFilterSelect(position);
                }

            }
            );
        }
        // Runs last so that every field afterViews uses is already bound.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.map_actions, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        // The filter button toggles the drawer; any other item falls through to false.
        switch (item.getItemId()) {
            case R.id.filter_button:
                openFilterMenu();
                return true;
        }
        return false;
    }

}
