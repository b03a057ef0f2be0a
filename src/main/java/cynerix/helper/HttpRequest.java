package cynerix.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

public class HttpRequest {

    /**
     * GETs url + "?" + param and gives the answer's body, or "" when there is no answer.
     * Characters that a URL can't hold, such as the quotes of raw JSON, are percent-encoded.
     */
    public static String sendGet(String url, String param) {
        try {
            URI address = new URI(url);
            URI uri = new URI(address.getScheme(), address.getAuthority(), address.getPath(), param, null);
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
            return "";
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
