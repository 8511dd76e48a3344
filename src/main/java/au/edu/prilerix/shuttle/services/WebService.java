/*
 * Fetches shuttle data from the HTTP API with Ion, parsing JSON with the shared Gson from Utils.
 * Bootstrap data lives in static fields, so every instance shares one copy and its fetch time.
 * getBootstrap serves that copy for six hours and otherwise downloads it again. Bus locations are
 * fetched fresh on every call.
 */
package au.edu.prilerix.shuttle.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.models.BusLocation;
import au.edu.prilerix.shuttle.models.Route;
import au.edu.prilerix.shuttle.models.Timetable;
import au.edu.prilerix.shuttle.utils.Utils;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Map;

public class WebService {
    /**
     * Base address of the bus API, read once from the system property "shuttle.api".
     */
    static final String API = System.getProperty("shuttle.api", "https://bus-api.example/api");

    Context ctx;
    /**
     * Shared by all instances; null means nothing usable is cached.
     */
    static Bootstrap bootstrapData;
    static Long timePulled = 0L;

    public WebService(Context ctx) {
        this.ctx = ctx;
        Ion.getDefault(this.ctx).configure().setGson(Utils.getGson());
    }

    /**
     * Get the bootstrap data. Cached for 6 hours.
     * @param fut callback receiving the data
     */
    public void getBootstrap(final FutureCallback<Bootstrap> fut) {
        // Six hours is 21,600,000 ms after the last pull.
        if (bootstrapData != null
            && (timePulled + (1000L * 60 * 60 * 6)) >= System.currentTimeMillis()) {
            // The cached result is posted to the main thread instead of being returned inline, so
            // callers get the callback later, as they do on the network path.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    fut.onCompleted(null, bootstrapData);
                }
            });
        } else {
            Ion.with(ctx, API + "/bootstrap").as(Bootstrap.class).setCallback(new FutureCallback<Bootstrap>() {
                @Override
                public void onCompleted(Exception e, Bootstrap result) {
                    if (result != null) {
                        for (String route : result.routes.keySet()) {
                            Route routeData = result.routes.get(route);
                            // Names and ids come only from the map keys. Route and Timetable
                            // equality and hashing depend on them, so they are filled in before
                            // the data is stored or passed on.
                            routeData.name = route;
                        }

                        for (String trip : result.trips.keySet()) {
                            Timetable timetable = result.trips.get(trip);
                            timetable.id = trip;
                        }
                    }

                    // On failure result is null, so the next call downloads again.
                    bootstrapData = result;
                    timePulled = System.currentTimeMillis();
                    fut.onCompleted(e, result);
                }
            });
        }
    }

    public void getBusLocations(FutureCallback<Map<String, BusLocation> > fut) {
        Ion.with(ctx, API + "/location")
            .as(new TypeToken<Map<String, BusLocation> >() {}).setCallback(fut);
    }

    /**
     * Drops the in-memory bootstrap copy, so the next getBootstrap downloads afresh.
     */
    public void clearCache() {
        Ion.getDefault(ctx).dump();
        bootstrapData = null;
    }
}
