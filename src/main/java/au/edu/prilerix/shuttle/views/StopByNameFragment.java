/*
 * Lists every stop name from the downloaded bootstrap data and hands the chosen name back to
 * StopSelectionActivity. onCreateView inflates the list and starts the download; the callback
 * fills the list and installs a click listener that calls selectStop. web is assigned from outside
 * this class before onCreate runs.
 */
package au.edu.prilerix.shuttle.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.models.Route;
import au.edu.prilerix.shuttle.models.Stop;
import au.edu.prilerix.shuttle.services.TripsService;
import au.edu.prilerix.shuttle.services.WebService;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StopByNameFragment extends Fragment {
	
	WebService web;

	Activity ctx;
	
	ListView stopList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.stop_selection_by_name, container, false);
		stopList = (ListView)v.findViewById(R.id.stop_list);
		web.getBootstrap(new FutureCallback<Bootstrap>() {
			@Override
			public void onCompleted(Exception e, Bootstrap r) {
				// On failure the whole selection activity finishes, so the user gets no list to
				// pick from.
				if (e != null) {
					e.printStackTrace();
					Toast.makeText(ctx, "Unable to download data", Toast.LENGTH_LONG).show();
					ctx.finish();
					return;
				}
				// The names come from the keys of the stop-to-routes map, in that map's iteration
				// order.
				Map<Stop, List<Route>> m = TripsService.getStopRoutes(r);
				List<String> stops = new ArrayList<String>(); 
				for(Map.Entry<Stop, List<Route>> stop : m.entrySet()) {
					stops.add(stop.getKey().name);
				}
				stopList.setAdapter(new ArrayAdapter<String>(ctx,
						android.R.layout.simple_list_item_activated_1,
						stops));
				// This replaces any listener set earlier, since a ListView holds only one click
				// listener.
				stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						((StopSelectionActivity)getActivity()).selectStop((String)stopList.getAdapter().getItem(position));
					}
				});
			}
		});
		return v;
	}
	
	/**
	 * Requires the host activity to be a StopSelectionActivity; otherwise the cast fails.
	 */
	void stopListItemClicked(String stop) {
		((StopSelectionActivity)getActivity()).selectStop(stop);
	}

}
