/*
 * Runs a fresh server for each test and drives it with HttpURLConnection. call sends a request and
 * parses the JSON reply, leaving the HTTP code in status; token signs in through /Authorize and
 * builds an Authorization header; data wraps call and checks the reply's meta.statusCode. The
 * tests cover sign-in as a guest, as a known user and with a wrong password, a refused header, and
 * a directions route.
 */
package apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The API replacement over HTTP, as the app's client calls it. */
public class ApiServerTest {
    static final String ALI = "0b1e7a52-1a11-4c5e-9d0a-000000000001";
    ApiServer server;
    /**
     * HTTP code of the last request, set by call and read by token and the tests.
     */
    int status;

    @Before
    public void start() throws Exception {
        // Every request is built from baseUrl, so the test fixes no address.
        server = new ApiServer().start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    JsonObject call(String method, String path, String auth, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        // Codes of 400 and up are read from the error stream, as getInputStream throws for them;
        // every reply must be a JSON object or parsing fails.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    String token(String user, String pass) throws Exception {
        JsonObject t = call("POST", "/Authorize", null, "application/x-www-form-urlencoded",
                "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username=" + user + "&password=" + pass + "&grant_type=password");
        // The header value is token_type and access_token joined by a space; null when sign-in
        // does not return 200.
        return status == 200 ? t.get("token_type").getAsString() + " " + t.get("access_token").getAsString() : null;
    }

    JsonObject data(String method, String path, String auth, String json) throws Exception {
        JsonObject r = call(method, path, auth, "application/json; charset=UTF-8", json);
        // An HTTP 200 is not enough: the body's meta.statusCode must be 200 too.
        assertEquals(200, r.getAsJsonObject("meta").get("statusCode").getAsInt());
        return r;
    }

    @Test
    public void authGuestUserBadCredentialsAndUnknownToken() throws Exception {
        // An empty username and password sign in as a guest, whose UserID is empty.
        JsonObject guest = call("POST", "/Authorize", null, "application/x-www-form-urlencoded", "username=&password=&grant_type=password");
        assertEquals("", guest.get("UserID").getAsString());
        // The at sign is percent-encoded because the body is form-encoded.
        String ali = token("ali%40example.com", "secret1");
        assertEquals("ali", data("GET", "/api/v2/Profile?id=" + ALI, ali, null).getAsJsonObject("data").get("userName").getAsString());
        // A raw connection, so the reason phrase of the 400 can be read.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/Authorize").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("username=ali&password=wrong&grant_type=password".getBytes(StandardCharsets.UTF_8));
        assertEquals(400, c.getResponseCode());
        assertEquals("Bad Request", c.getResponseMessage());
        // The header text "null null" is refused with 401.
        call("GET", "/api/v2/Category", "null null", null, null);
        assertEquals(401, status);
        // The guest token is accepted, and the category list has 8 entries.
        assertEquals(8, data("GET", "/api/v2/Category", "bearer " + guest.get("access_token").getAsString(), null).getAsJsonArray("data").size());
    }

    @Test
    public void directionsGiveAnEncodedRoute() throws Exception {
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@",
                Api.polyline(Arrays.asList(new double[]{38.5, -120.2}, new double[]{40.7, -120.95}, new double[]{43.252, -126.453})));
        JsonObject route = call("GET", "/maps/api/directions/json?origin=35.7,51.4&destination=35.8,51.5&sensor=false", null, null, null)
                .getAsJsonArray("routes").get(0).getAsJsonObject();
        // The only leg must end at the requested destination's latitude.
        assertEquals(35.8, route.getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonObject("end_location").get("lat").getAsDouble(), 1e-9);
        assertFalse(route.getAsJsonObject("overview_polyline").get("points").getAsString().isEmpty());
    }
}
