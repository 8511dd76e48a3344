/*
 * Shows shuttle routes, stops and live bus positions on a Google map with a right-hand route
 * filter drawer. afterViews downloads the bootstrap data once, fills the drawer with "All" plus
 * the route names, and draws the map. onFilterSelect sets route and redraws. While the fragment is
 * resumed, a timer polls bus locations every second and redrawBusLocations replaces the bus
 * overlays. web, ctx, routesList, drawer and mapFragment are assigned from outside this class
 * before afterViews runs.
 */
package au.edu.prilerix.shuttle.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.models.BusLocation;
import au.edu.prilerix.shuttle.models.Coordinate;
import au.edu.prilerix.shuttle.models.Route;
import au.edu.prilerix.shuttle.models.Stop;
import au.edu.prilerix.shuttle.services.WebService;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class MapFragment extends Fragment {
	
	ListView routesList;
	DrawerLayout drawer;
	
	MainActivity ctx;
	
	WebService web;
	
	SupportMapFragment mapFragment;
	GoogleMap map;
	
	Timer timer;
	
	/**
	 * Reads the GoogleMap from mapFragment, so mapFragment must be bound first. If the download
	 * fails, only a toast is shown and data stays null, so updateMap and redrawBusLocations keep
	 * returning early.
	 */
	void afterViews() {
		Log.e("uow.shuttlebus", "MapFragment afterviews");
		map = mapFragment.getMap();
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);
		ctx.setProgressBarIndeterminateVisibility(true);
		web.getBootstrap(new FutureCallback<Bootstrap>() {
			@Override
			public void onCompleted(Exception e, Bootstrap r) {
				ctx.setProgressBarIndeterminateVisibility(false);
				if (e != null) {
					Toast.makeText(ctx, "Unable to download data", Toast.LENGTH_LONG).show();
					return;
				}
				Log.w("uow.shuttlebus", "new bootstrap data");
				data = r;
				List<String> routes = new ArrayList<String>(data.routes.keySet());
				// "All" sits at index 0 so that list positions match onFilterSelect: position 0
				// clears the filter, and any other position names a route.
				routes.add(0, "All");
				try {
				routesList.setAdapter(new ArrayAdapter<String>(ctx,
						android.R.layout.simple_list_item_activated_1,
						routes));
				// Building the camera bounds throws IllegalStateException when no route has shape
				// points; catching it still lets the filter drawer open.
				try {
					updateMap();
				} catch (IllegalStateException e2) {}
				openFilterMenu();
				} catch (NullPointerException e3) {}
			}
		});
	}
	
	final List<Stop> stops = new ArrayList<Stop>();
	/**
	 * Draws the stop drawable into a bitmap on first use; every later marker reuses that one
	 * bitmap.
	 */
	final Supplier<Bitmap> mapBitmap = Suppliers.memoize(new Supplier<Bitmap>() {
		@Override
		public Bitmap get() {
			Drawable d = getResources().getDrawable(R.drawable.map_stop);
			Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			d.setBounds(0, 0, c.getWidth(), c.getHeight());
			d.draw(c);
			return b;
		}
	});
	final List<GroundOverlay> buses = new ArrayList<GroundOverlay>();
	/**
	 * Draws and caches one bus badge per colour string. For key "FF0000" it draws a red disc of
	 * radius 64/2.5 = 25.6 px, then a white disc of radius 64/3 ≈ 21.3 px on top, then the icon
	 * tinted red. A string that Color.parseColor rejects makes get throw
	 * UncheckedExecutionException.
	 */
	final LoadingCache<String, Bitmap> busBitmaps = CacheBuilder.newBuilder().build(new CacheLoader<String, Bitmap>() {
		@Override
		public Bitmap load(String key) throws Exception {
			int busColor = Color.parseColor("#" + key);
			final int fullSize = 64, margin = 0;
			Bitmap b = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_bus)).getBitmap();
			Bitmap d = Bitmap.createBitmap(fullSize, fullSize, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(d);
			Paint paint = new Paint();
			Paint pColor = new Paint();
			paint.setColor(Color.WHITE);
			// With a multiply of 0 and an add of busColor, every pixel drawn with pColor takes the
			// bus colour but keeps its alpha, so the icon becomes a solid silhouette in that
			// colour.
			pColor.setColorFilter(new LightingColorFilter(0, busColor));
			paint.setAntiAlias(true);
			pColor.setAntiAlias(true);
			c.drawCircle(fullSize/2f, fullSize/2f, (fullSize-margin)/2.5f, pColor);
			c.drawCircle(fullSize/2f, fullSize/2f, (fullSize-margin)/3f, paint);
			// Scales the icon into the 39 px square that runs from 12 to 51 px on each axis.
			c.drawBitmap(b, null, new Rect(12, 12, fullSize-13, fullSize-13), pColor);
			return d;
		}
	});
	Bootstrap data;
	Route route;
	Map<String, BusLocation> locations;
	void updateMap() {
		if (data == null) {
			return;
		}
		Collection<Route> toDraw = route == null ? data.routes.values() : Arrays.asList(route);
		// clear also drops the bus overlays, which is why redrawBusLocations runs at the end.
		map.clear();
		stops.clear();
		LatLngBounds.Builder bounds = LatLngBounds.builder();
		for (Route r : toDraw) {
			PolylineOptions line = new PolylineOptions();
			for (Coordinate c : r.shapes) {
				LatLng ll = c.toLatLng();
				bounds.include(ll);
				line.add(ll);
			}
			line.color(Color.parseColor("#"+r.colour)).zIndex(MapLayers.LINES);
			map.addPolyline(line);
			for (Stop s : r.stops) {
				// Routes can share stops; contains, which compares with Stop.equals, keeps one
				// marker per stop.
				if (stops.contains(s)) continue;
				stops.add(s);
				map.addMarker(new MarkerOptions()
					.title(s.name)
					.position(s.toLatLng())
					.icon(BitmapDescriptorFactory.fromBitmap(mapBitmap.get())));
			}
		}
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
		redrawBusLocations();
	}
	void redrawBusLocations() {
		if (locations == null || data == null) return;
		// Drops the previous poll's overlays so that only the latest positions show.
		for (GroundOverlay bus : buses) bus.remove();
		buses.clear();
		for (String id : locations.keySet()) {
			BusLocation busloc = locations.get(id);
			// A bus whose colour bitmap fails to load is logged and skipped, and the other buses
			// are still drawn.
			try {
				buses.add(map.addGroundOverlay(
						new GroundOverlayOptions()
							.position(new LatLng(busloc.lat, busloc.lon), 60f)
							.image(BitmapDescriptorFactory.fromBitmap(busBitmaps.get(busloc.colour)))
							.zIndex(MapLayers.BUSES)));
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (UncheckedExecutionException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// The map lives in a separate SupportMapFragment held by the activity's fragment
			// manager, so it is removed along with this view; any RuntimeException from the commit
			// is ignored.
			getFragmentManager().beginTransaction().remove(mapFragment).commit();
		} catch (RuntimeException e) {
			// Ignore this error.
		}
	}
	
	public void openFilterMenu() {
		ctx.closeMenu();
		if (drawer.isDrawerOpen(Gravity.RIGHT)) {
			drawer.closeDrawer(Gravity.RIGHT);
		} else {
			drawer.openDrawer(Gravity.RIGHT);
		}
	}
	
	// Position 0 is the "All" entry, the rest are route names
	void onFilterSelect(int position) {
		if (position == 0) {
			ctx.setTitle("Map");
			route = null;
		} else {
			String item = (String) routesList.getAdapter().getItem(position);
			ctx.setTitle("Route " + item + " map");
			route = data.routes.get(item);
		}
		updateMap();
		drawer.closeDrawer(Gravity.RIGHT);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A cancelled Timer cannot be reused, so each resume makes a new one; it fires at once and
		// then every 1000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on a background thread, so the request is started on the UI
				// thread; a failed poll keeps the old locations.
				ctx.runOnUiThread(new Runnable() {
					public void run() {
						web.getBusLocations(new FutureCallback<Map<String,BusLocation>>() {
							@Override
							public void onCompleted(Exception e, Map<String, BusLocation> r) {
								if (e != null) return;
								locations = r;
								redrawBusLocations();
							}
						});
					}
				});
			}
		}, 0, 1000);
		updateMap();
	}

	@Override
	public void onPause() {
		super.onPause();
		timer.cancel();
		timer.purge();
		timer = null;
	}

	/**
	 * Z-indexes that put buses (2) above route lines (1).
	 */
	static final class MapLayers {
		public static float LINES = 1.0f, BUSES = 2.0f;
	}

}
