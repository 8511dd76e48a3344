/*
 * Factory subclass of WebService; getInstance_ returns a new instance per call, sharing only
 * WebService's static cache.
 */
package au.edu.prilerix.shuttle.services;

import android.content.Context;

public final class WebService_ extends WebService {
    private Context context_;

    private WebService_(Context context) {
        super(context);
        context_ = context;
    }

    public static WebService_ getInstance_(Context context) {
        return new WebService_(context);
    }
}
