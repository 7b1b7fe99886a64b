/*
 * A JCommander converter that decodes a Base64-encoded option value into a WebBaseUrl and returns
 * it wrapped as an ImmutableWebBaseUrl.
 */
package cloud.prirolix.spark.launcher;

import com.beust.jcommander.IStringConverter;
import com.tellario.core.model.ImmutableWebBaseUrl;
import com.tellario.core.model.WebBaseUrl;

public class TokenConverter implements IStringConverter<WebBaseUrl> {
    @Override
    public ImmutableWebBaseUrl convert(String base64EncodedToken) {
        WebBaseUrl webBaseUrl = WebBaseUrl.fromBase64Encoded(base64EncodedToken, WebBaseUrl.class);
        return new ImmutableWebBaseUrl(webBaseUrl);
    }
}
