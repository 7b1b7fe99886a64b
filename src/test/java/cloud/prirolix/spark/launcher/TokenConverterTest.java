/*
 * Checks that TokenConverter turns Base64 text back into a WebBaseUrl, either from a token built
 * with WebBaseUrl.getBase64Encoded or from URL-safe, unpadded JSON, and that it fails on text
 * outside Base64.
 */
package cloud.prirolix.spark.launcher;

import com.tellario.core.model.ImmutableWebBaseUrl;
import com.tellario.core.model.WebBaseUrl;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TokenConverterTest {

    private static WebBaseUrl sampleWebBaseUrl() {
        // The auth token has three dot-separated parts, with a middle part that is the URL-safe,
        // unpadded encoding of a small JSON object.
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"username\":\"agent\"}".getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = new HashMap<>();
        headers.put("appInstanceId", "7");
        return new WebBaseUrl("Bearer h." + payload + ".s", "https://tenant.sample.example:9998/flows/zpss_all_all_152/",
                "wss://tenant.ws.sample.example:9998/", headers, new HashMap<>());
    }

    @Test
    void decodesTokenWrittenWithDerivedProperties() {
        WebBaseUrl webBaseUrl = sampleWebBaseUrl();

        WebBaseUrl converted = new TokenConverter().convert(webBaseUrl.getBase64Encoded());

        assertTrue(converted instanceof ImmutableWebBaseUrl);
        // Equality with the input shows that every field survives the round trip, not just the
        // auth token and the URL.
        assertEquals(webBaseUrl, converted);
    }

    @Test
    void decodesUrlSafeUnpaddedToken() {
        String json = "{\"authToken\":\"Bearer ???~~~\",\"baseUrl\":\"https://t.example/flows/zps_1_2/\",\"wsBaseUrl\":\"\","
                + "\"headers\":{},\"cookies\":{\"refresh\":\"r\"},\"sessionString\":\"zps_1_2\"}";
        // The encoder is URL-safe and writes no padding, so the converter must accept that
        // alphabet and a missing padding.
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));

        WebBaseUrl converted = new TokenConverter().convert(token);

        assertEquals("Bearer ???~~~", converted.getAuthToken());
        assertEquals("https://t.example/flows/zps_1_2/", converted.getBaseUrl());
        assertEquals("r", converted.getCookies().get("refresh"));
    }

    @Test
    void rejectsTextThatIsNotBase64() {
        // Braces and spaces are not in either Base64 alphabet, so decoding must fail with a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> new TokenConverter().convert("{not base64}"));
    }
}
