package app.AlroRex.UploadingManager;

import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.BasicCookieStoreHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Holds the one HTTP client and the one cookie store that the multipart uploads
 * (photos, audio, food searches, order info) share with the AlroRex server.
 */
public class AlroRexHttpResourcesFactory {
    // Timeout (in milliseconds), the same as the form posts of AlroRexServerCommunication
    private static final int TIMEOUT_CONNECTION = 3000; //3 sec
    private static final int TIMEOUT_SOCKET = 3000; //3 sec

    private static CloseableHttpClient httpClient = null;
    private static CookieStore cookieStore = null;

    public static synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT_CONNECTION)
                    .setSocketTimeout(TIMEOUT_SOCKET)
                    .build();
            // TLS context with the default trust managers
            httpClient = HttpClientBuilder.create()
                    .setSslcontext(SSLContexts.createDefault())
                    .setDefaultRequestConfig(requestConfig)
                    .setDefaultCookieStore(getCookieStore())
                    .build();
        }
        return httpClient;
    }

    public static synchronized CookieStore getCookieStore() {
        if (cookieStore == null) {
            cookieStore = new BasicCookieStoreHC4();
        }
        return cookieStore;
    }
}
