// Stand-in for the forecast, geocode and IP-location services: one small local HTTP server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Paths (point network.ServiceConfig at them):
 * GET /forecast/LAT,LNG[,TIME] - a Dark-Sky-like forecast computed from the place and time (Unix s);
 * GET /geocode/json?latlng=LAT,LNG - the nearest city of the table; ?address=NAME - the cities
 * whose name contains NAME; GET /ip - the caller's city (loopback: the first city of the table).
 */
public class StubServices {
    // name, region, country, country code, latitude, longitude
    static final Object[][] CITIES = {
            {"Hanoi", "Ha Noi", "Vietnam", "VN", 21.0285, 105.8542},
            {"New York", "New York", "United States", "US", 40.7128, -74.0060},
            {"London", "England", "United Kingdom", "GB", 51.5074, -0.1278},
            {"Paris", "Ile-de-France", "France", "FR", 48.8566, 2.3522},
            {"Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503},
            {"Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093},
            {"Moscow", "Moscow", "Russia", "RU", 55.7558, 37.6173},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357},
            {"Rio de Janeiro", "Rio de Janeiro", "Brazil", "BR", -22.9068, -43.1729},
            {"Mumbai", "Maharashtra", "India", "IN", 19.0760, 72.8777},
            {"Los Angeles", "California", "United States", "US", 34.0522, -118.2437},
            {"Beijing", "Beijing", "China", "CN", 39.9042, 116.4074}};

    private HttpServer server;

    /** Starts on port (0: any free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/forecast/", ex -> {
            // Only the text after the last slash is kept, so a key segment before the coordinates,
            // as in Dark Sky's /forecast/KEY/LAT,LNG, is ignored here.
            String[] p = ex.getRequestURI().getPath().replaceAll(".*/", "").split(",");
            try {
                long time = p.length > 2 ? Long.parseLong(p[2]) : System.currentTimeMillis() / 1000;
                send(ex, 200, forecast(Double.parseDouble(p[0]), Double.parseDouble(p[1]), time));
            } catch (RuntimeException e) {
                send(ex, 400, "{\"code\":400,\"error\":\"The given location is invalid.\"}");
            }
        });
        server.createContext("/geocode/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            // Only latlng and address are read, so key, language and the other parameters that
            // Google's Geocoding API takes have no effect in this stub.
            String latlng = param(q, "latlng"), address = param(q, "address");
            StringBuilder results = new StringBuilder();
            if (latlng != null) {
                String[] p = latlng.split(",");
                result(results, nearest(Double.parseDouble(p[0]), Double.parseDouble(p[1])));
            } else if (address != null) {
                // An address is matched as a case-insensitive substring of the twelve table names,
                // unlike Google, which geocodes any address, so "new" finds New York and nothing
                // else.
                for (Object[] c : CITIES) {
                    String name = ((String) c[0]).toLowerCase(Locale.US);
                    if (!address.trim().isEmpty() && name.contains(address.trim().toLowerCase(Locale.US))) {
                        result(results, c);
                    }
                }
            } else {
                send(ex, 400, "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
                return;
            }
            send(ex, 200, "{\"results\":[" + results + "],\"status\":\""
                    + (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "\"}");
        });
        server.createContext("/ip", ex -> {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            // A remote caller's city is chosen from a hash of its address text, not by looking the
            // address up as a real IP-location service does.
            Object[] c = ex.getRemoteAddress().getAddress().isLoopbackAddress() ? CITIES[0]
                    : CITIES[Math.floorMod(ip.hashCode(), CITIES.length)];
            send(ex, 200, String.format(Locale.US, "{\"ip\":\"%s\",\"city\":\"%s\",\"region\":\"%s\","
                    + "\"country_name\":\"%s\",\"country_code\":\"%s\",\"latitude\":%.4f,\"longitude\":%.4f}",
                    ip, c[0], c[1], c[2], c[3], c[4], c[5]));
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new StubServices().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub services on http://127.0.0.1:" + port);
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Object[] nearest(double lat, double lng) {
        Object[] best = CITIES[0];
        double bestDistance = Double.MAX_VALUE;
        for (Object[] c : CITIES) {
            double dLat = Math.toRadians((Double) c[4] - lat), dLng = Math.toRadians((Double) c[5] - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians((Double) c[4])) * Math.pow(Math.sin(dLng / 2), 2);
            if (a < bestDistance) {
                bestDistance = a;
                best = c;
            }
        }
        return best;
    }

    private static void result(StringBuilder out, Object[] c) {
        if (out.length() > 0) out.append(',');
        out.append(String.format(Locale.US, "{\"formatted_address\":\"%1$s, %3$s\",\"address_components\":["
                + "{\"long_name\":\"%1$s\",\"short_name\":\"%1$s\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"%2$s\",\"short_name\":\"%2$s\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                + "{\"long_name\":\"%3$s\",\"short_name\":\"%4$s\",\"types\":[\"country\",\"political\"]}],"
                + "\"geometry\":{\"location\":{\"lat\":%5$.4f,\"lng\":%6$.4f}},\"place_id\":\"stub-%4$s-%7$s\"}",
                c[0], c[1], c[2], c[3], c[4], c[5], ((String) c[0]).replace(' ', '-')));
    }

    // ---- forecast: temperatures F, wind mph, precipitation in/h, pressure hPa ----

    /** The forecast for a place from the hour of time on: currently, 48 hours and 8 days. */
    static String forecast(double lat, double lng, long time) {
        int offset = (int) Math.round(lng / 15);
        StringBuilder hourly = new StringBuilder(), daily = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            hourly.append(i > 0 ? "," : "").append(point(lat, lng, offset, time / 3600 * 3600 + i * 3600L, null));
        }
        long midnight = Math.floorDiv(time + offset * 3600L, 86400) * 86400 - offset * 3600L;
        for (int d = 0; d < 8; d++) {
            daily.append(d > 0 ? "," : "").append(point(lat, lng, offset, midnight + d * 86400L + 12 * 3600, midnight + d * 86400L));
        }
        // Timezone and offset come from longitude alone, as a whole-hour Etc/GMT zone with no
        // daylight saving, whereas Dark Sky gives the place's IANA zone and its actual offset.
        return String.format(Locale.US, "{\"latitude\":%s,\"longitude\":%s,\"timezone\":\"Etc/GMT%s\",\"offset\":%d,"
                        + "\"currently\":%s,\"hourly\":{\"summary\":\"Hourly forecast\",\"icon\":\"partly-cloudy-day\",\"data\":[%s]},"
                        + "\"daily\":{\"summary\":\"Daily forecast\",\"icon\":\"partly-cloudy-day\",\"data\":[%s]}}",
                lat, lng, offset == 0 ? "" : (offset > 0 ? "-" : "+") + Math.abs(offset), offset,
                point(lat, lng, offset, time, null), hourly, daily);
    }

    /** Hours of daylight and local solar noon (local standard time) on the day of t. */
    private static double[] sun(double lat, double lng, int offset, long t) {
        double doy = ((t / 86400.0) % 365.2422 + 365.2422) % 365.2422; // day of the year, 0 = Jan 1
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + doy) / 365);
        double cosH = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(decl)));
        double dayLength = Math.max(0.5, Math.min(23.5, 2 * Math.toDegrees(Math.acos(cosH)) / 15));
        return new double[]{dayLength, 12 - (lng - offset * 15) / 15, doy};
    }

    private static double temperature(double lat, int offset, long t, double doy) {
        double hour = Math.floorMod(t + offset * 3600L, 86400) / 3600.0;
        double season = -Math.signum(lat) * Math.abs(lat) / 90 * 20 * Math.cos(2 * Math.PI * (doy - 15) / 365);
        return 90 - 0.8 * Math.abs(lat) + season + 9 * Math.cos(2 * Math.PI * (hour - 15) / 24);
    }

    /** One data point at t; with dayStart (local midnight) a daily entry with sun times and range. */
    private static String point(double lat, double lng, int offset, long t, Long dayStart) {
        double[] sun = sun(lat, lng, offset, t);
        long midnight = dayStart != null ? dayStart : Math.floorDiv(t + offset * 3600L, 86400) * 86400 - offset * 3600L;
        long sunrise = midnight + Math.round((sun[1] - sun[0] / 2) * 3600), sunset = midnight + Math.round((sun[1] + sun[0] / 2) * 3600);
        boolean day = dayStart != null || (t >= sunrise && t < sunset);
        double days = t / 86400.0;
        double temp = temperature(lat, offset, t, sun[2]);
        // Cloud, humidity, wind and pressure are smooth functions of place and time rather than
        // real forecasts, so the same place and time always give the same values.
        double cloud = (Math.sin(lat * 0.7 + lng * 0.3 + days * 1.3) + 1) / 2;
        double humidity = 0.5 + 0.3 * Math.sin(lat + lng + days * 0.8);
        double precipProbability = Math.max(0, cloud - 0.55) / 0.45 * humidity * 1.4;
        precipProbability = Math.min(1, Math.round(precipProbability * 100) / 100.0);
        String precipType = temp < 32 ? "snow" : "rain";
        double wind = 3 + 12 * (Math.sin(lng * 0.5 + days * 0.9) + 1) / 2;
        String icon, summary;
        if (precipProbability > 0.5) {
            icon = precipType;
            summary = temp < 32 ? "Snow" : "Rain";
        } else if (cloud > 0.75) {
            icon = "cloudy";
            summary = "Overcast";
        } else if (cloud > 0.4) {
            icon = day ? "partly-cloudy-day" : "partly-cloudy-night";
            summary = "Partly Cloudy";
        } else {
            icon = day ? "clear-day" : "clear-night";
            summary = "Clear";
        }
        double light = day ? Math.max(0, Math.sin(Math.PI * (t - sunrise) / Math.max(1, sunset - sunrise))) : 0;
        StringBuilder s = new StringBuilder(String.format(Locale.US, "{\"time\":%d,\"summary\":\"%s\",\"icon\":\"%s\","
                        + "\"precipIntensity\":%.4f,\"precipProbability\":%.2f,\"precipType\":\"%s\",\"temperature\":%.2f,"
                        + "\"apparentTemperature\":%.2f,\"dewPoint\":%.2f,\"humidity\":%.2f,\"pressure\":%.1f,"
                        + "\"windSpeed\":%.2f,\"windBearing\":%d,\"cloudCover\":%.2f,\"uvIndex\":%d,\"visibility\":%.2f",
                dayStart != null ? dayStart : t, summary, icon, precipProbability > 0.2 ? precipProbability * 0.1 : 0,
                precipProbability, precipType, temp, temp < 50 ? temp - wind * 0.7 : temp + Math.max(0, humidity - 0.4) * 10,
                temp - (1 - humidity) * 36, humidity, 1013 + 12 * Math.sin(lat * 0.2 + days * 0.6), wind,
                (int) Math.floorMod((long) (lat * 7 + lng * 3 + t / 3600 * 5), 360L),
                cloud, Math.round(10 * Math.cos(Math.toRadians(lat)) * light * (1 - 0.5 * cloud)), 10 - 6 * precipProbability));
        if (dayStart != null) {
            s.append(String.format(Locale.US, ",\"sunriseTime\":%d,\"sunsetTime\":%d,\"temperatureMin\":%.2f,\"temperatureMax\":%.2f",
                    sunrise, sunset, temperature(lat, offset, dayStart + 3 * 3600, sun[2]),
                    temperature(lat, offset, dayStart + 15 * 3600, sun[2])));
        }
        return s.append('}').toString();
    }
}
