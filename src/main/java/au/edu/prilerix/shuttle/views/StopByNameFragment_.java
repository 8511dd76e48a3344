/*
 * Subclass that injects the web service before StopByNameFragment.onCreate runs. Once the view
 * exists, it sets a click listener on the stop list that calls stopListItemClicked with the tapped
 * name. When the bootstrap callback runs, its own listener replaces this one; both end in
 * StopSelectionActivity.selectStop.
 */
package au.edu.prilerix.shuttle.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.services.WebService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StopByNameFragment_
    extends StopByNameFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StopByNameFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier just for super.onCreate, so the listener registration
        // lands on it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        web = WebService_.getInstance_(getActivity());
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
        // StopByNameFragment.onCreateView already inflates the layout, so the fallback inflate
        // runs only if that returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.stop_selection_by_name, container, false);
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
        View view_stop_list = hasViews.findViewById(R.id.stop_list);
        // Skipped if the layout has no stop_list view.
        if (view_stop_list!= null) {
            ((AdapterView) view_stop_list).setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    StopByNameFragment_.this.stopListItemClicked(((String) adapterView.getAdapter().getItem(position)));
                }

            }
            );
        }
    }

}
