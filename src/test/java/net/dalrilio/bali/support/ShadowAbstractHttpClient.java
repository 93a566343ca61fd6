package net.dalrilio.bali.support;

import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * On Android, DefaultHttpClient's route planner follows the system proxy; httpclient 4.5's does
 * not. This shadow restores that, so the app's HttpClient calls reach the stand-in server too. Its
 * https scheme is registered again as a layered one (as AQuery registers it), since the default
 * one is not seen as layered on this class path and would send https requests as plain text.
 */
@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class ShadowAbstractHttpClient {
    @RealObject
    private AbstractHttpClient realClient;

    @Implementation
    @SuppressWarnings("deprecation")
    protected HttpRoutePlanner createHttpRoutePlanner() {
        SchemeRegistry schemes = realClient.getConnectionManager().getSchemeRegistry();
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault());
    }
}
