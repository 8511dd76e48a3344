package au.edu.prilerix.shuttle;

import au.edu.prilerix.shuttle.services.WebService;

import busapi.BusApi;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.rules.ExternalResource;

/**
 * Serves a copy of the stand-in's data on the address the app is given (shuttle.api), empties
 * the app's shared bootstrap copy, and fixes the clock at Wednesday 16 December 2026, 10:05.
 */
public class BusApiRule extends ExternalResource {
    public Path data;
    private BusApi api;

    @Override
    protected void before() throws Exception {
        data = Files.createTempDirectory("busapi");
        for (String file : new String[] { "bootstrap.json", "location.json" }) {
            Files.copy(Paths.get("stubs/busapi/data", file), data.resolve(file));
        }
        Field cache = WebService.class.getDeclaredField("bootstrapData");
        cache.setAccessible(true);
        cache.set(null, null);
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2026, 12, 16, 10, 5).toDateTime().getMillis());
        start();
    }

    @Override
    protected void after() {
        stop();
        DateTimeUtils.setCurrentMillisSystem();
    }

    public void start() throws Exception {
        api = new BusApi(URI.create(System.getProperty("shuttle.api")).getPort(), data).start();
    }

    public void stop() {
        api.stop();
    }

    /** Replaces text in one of the served files. */
    public void edit(String file, String text, String replacement) throws Exception {
        Path path = data.resolve(file);
        Files.writeString(path, Files.readString(path).replace(text, replacement));
    }
}
