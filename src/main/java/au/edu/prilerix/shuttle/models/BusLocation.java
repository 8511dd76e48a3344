/*
 * Holds one bus's reported position, motion and route list, as parsed by Gson from the location
 * endpoint.
 */
package au.edu.prilerix.shuttle.models;

import java.util.List;

public class BusLocation {
    public String   colour;
    public List<String>    routes;
    public int      mode;
    public String   status;
    public String   created;

    public double  lat,lon;
    public double  altitude;
    public double  speed;
    public double  track;
    public int      len_satellites;
}
