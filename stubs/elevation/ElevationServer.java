// Stand-in for Google's elevation web service, which cannot be reached here. It answers the one
// request Hiker makes (DestUtilities.getAltitude) from a CSV file of "lat,lon,elevation" lines,
// on the loopback address only. Point the app at it with the system property
// hiker.elevation.url, for example http://127.0.0.1:PORT/maps/api/elevation/xml?locations=
package elevation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ElevationServer {
    private final HttpServer server;
    private final List<double[]> points = new ArrayList<double[]>();

    private ElevationServer(int port, File csv) throws IOException {
        for (String line : Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s*,\\s*");
            try {
                double[] p = {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])};
                if (f.length == 3 && !Double.isInfinite(p[2]) && !Double.isNaN(p[2])) {
                    points.add(p);
                }
            } catch (RuntimeException e) {
                // Blank, header or malformed line: skipped.
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving the CSV's points on 127.0.0.1:port; port 0 picks a free port. */
    public static ElevationServer start(int port, File csv) throws IOException {
        return new ElevationServer(port, csv);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for hiker.elevation.url: coordinates and "&sensor=false" go after it. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/maps/api/elevation/xml?locations=";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String status = "INVALID_REQUEST";
        String result = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("locations=")) {
                String[] ll = URLDecoder.decode(param.substring(10), "UTF-8").split(",");
                try {
                    double[] near = nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
                    status = near == null ? "ZERO_RESULTS" : "OK";
                    if (near != null) {
                        result = " <result>\n  <elevation>" + format(near[2]) + "</elevation>\n </result>\n";
                    }
                } catch (RuntimeException e) {
                    // Unreadable coordinates: INVALID_REQUEST.
                }
            }
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n <status>" + status
                + "</status>\n" + result + "</ElevationResponse>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The nearest point, by degrees with longitude shrunk by the cosine of the latitude. */
    private double[] nearest(double lat, double lon) {
        double[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (double[] p : points) {
            double dLon = Math.abs(p[1] - lon) % 360;
            dLon = Math.min(dLon, 360 - dLon) * Math.cos(Math.toRadians((p[0] + lat) / 2));
            double dist = (p[0] - lat) * (p[0] - lat) + dLon * dLon;
            if (dist < bestDist) {
                best = p;
                bestDist = dist;
            }
        }
        return best;
    }

    /** Plain decimal with digits on both sides of the point, e.g. 1234.0 or -0.5. */
    static String format(double elevation) {
        String s = BigDecimal.valueOf(elevation).toPlainString();
        return s.contains(".") ? s : s + ".0";
    }

    /** Usage: java elevation.ElevationServer PORT CSV (PORT 0 picks a free port). */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ElevationServer PORT CSV");
            System.exit(2);
        }
        ElevationServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving elevations at " + s.getUrl());
    }
}
