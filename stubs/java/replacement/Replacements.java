// Starts the replacement servers of stubs/java/replacement (the app's backend and web socket, the S3 object
// store, Google's web services, Strava and the weather API) on 127.0.0.1, each on a free port, and sets the
// system properties the app reads to reach them: alreza.api.url and alreza.socket.url (Config),
// alreza.google.url and strava.base.url (Server; the StravaZpot stand-in reads strava.base.url too),
// alreza.s3.url (S3Server) and alreza.weather.url (WeatherUtils).
package replacement;

import java.io.IOException;

import replacement.backend.BackendServer;
import replacement.google.GoogleWebServices;
import replacement.s3.S3Server;
import replacement.socket.SocketServer;
import replacement.strava.StravaServer;
import replacement.weather.WeatherServer;

public class Replacements {

    public final S3Server s3 = new S3Server();
    public final WeatherServer weather = new WeatherServer();
    public final GoogleWebServices google = new GoogleWebServices();
    public final StravaServer strava = new StravaServer();
    public final BackendServer backend = new BackendServer(s3, weather, google);
    public final SocketServer socket = new SocketServer(backend);

    public static Replacements start() throws IOException, InterruptedException {
        Replacements r = new Replacements();
        r.s3.start();
        r.weather.start();
        r.google.start();
        r.strava.start();
        r.socket.startAndWait();
        r.backend.start(r.socket);
        System.setProperty("alreza.api.url", r.backend.url());
        System.setProperty("alreza.socket.url", r.socket.url());
        System.setProperty("alreza.google.url", r.google.url());
        System.setProperty("strava.base.url", r.strava.url());
        System.setProperty("alreza.s3.url", r.s3.url());
        System.setProperty("alreza.weather.url", r.weather.url());
        return r;
    }
}
