package net.dalrilio.bali.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.facebook.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import id.welmevio.ulinapi.apis.ListProvinceApi;
import id.welmevio.ulinapi.apis.LoginApi;
import id.welmevio.ulinapi.apis.RegisterApi;
import id.welmevio.ulinapi.daos.ProvinceDao;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import stubs.server.StandInServer;

/**
 * Hosts the app under Robolectric for tests and the start command: the stand-in server reached
 * through the JVM's proxy settings, waiting for AQuery's callbacks, and the screens' text.
 */
public final class AppHost {
    private static StandInServer server;

    private AppHost() {
    }

    /** Starts the stand-in server once for this JVM's sandbox and points HTTP and HTTPS at it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
            System.setProperty("javax.net.ssl.trustStore", server.trustStore());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        }
        return server;
    }

    /**
     * Makes the stand-in server unreachable, as a lost network would: the proxy points at a closed
     * local port until the returned handle is closed.
     */
    public static AutoCloseable unreachable() throws IOException {
        server();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        return () -> {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
        };
    }

    /** Logs a user of the stand-in server in through the app's LoginApi and stores it as LoginActivity does. */
    public static UserDao logIn(String userName, String password) {
        server();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        UserDao[] user = new UserDao[1];
        new LoginApi(ctx, new LoginApi.ApiResultListener() {
            @Override
            public void onApiResultOk(UserDao data) {
                Utils.saveToken(ctx, data.getToken());
                Utils.updateLogedUser(ctx, data);
                user[0] = data;
            }

            @Override
            public void onApiResultError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }

            @Override
            public void onApiPreCall() {
            }
        }).callApi(userName, password);
        if (!await(() -> user[0] != null)) {
            throw new AssertionError("no answer to the log-in of " + userName);
        }
        return user[0];
    }

    /** Registers a new user (password "secret1") through the app's RegisterApi, logs it in and returns its name. */
    public static String newUser(String prefix) {
        server();
        String name = prefix + System.nanoTime() % 1_000_000_000L;
        String[] refused = new String[1];
        boolean[] registered = new boolean[1];
        new RegisterApi(RuntimeEnvironment.getApplication(), new RegisterApi.ApiResultListener() {
            @Override
            public void onApiResultOk(UserDao data) {
                registered[0] = true;
            }

            @Override
            public void onApiResultError(String errorMessage) {
                refused[0] = errorMessage;
            }

            @Override
            public void onApiPreCall() {
            }
        }).callApi(name, name + "@mail.example", "secret1");
        if (!await(() -> registered[0] || refused[0] != null) || !registered[0]) {
            throw new AssertionError("registering " + name + ": " + refused[0]);
        }
        logIn(name, "secret1");
        return name;
    }

    /** Chooses, as ChooseRegionActivity does, the province of the stand-in server with that name. */
    public static ProvinceDao chooseRegion(String name) {
        server();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ProvinceDao[] chosen = new ProvinceDao[1];
        new ListProvinceApi(ctx, new ListProvinceApi.ApiResultListener() {
            @Override
            public void onApiResultOk(List<ProvinceDao> provinces) {
                for (ProvinceDao province : provinces) {
                    if (province.getNm_province().equals(name)) {
                        Utils.updateCity(ctx, province);
                        chosen[0] = province;
                    }
                }
            }

            @Override
            public void onApiResultError(String errorMessage) {
                throw new AssertionError(errorMessage);
            }

            @Override
            public void onApiPreCall() {
            }
        }).callApi();
        if (!await(() -> chosen[0] != null)) {
            throw new AssertionError("no province " + name);
        }
        return chosen[0];
    }

    /**
     * Forgets a Facebook sign-in of an earlier test: the SDK keeps its token cache through a static
     * context, and LoginButton reopens it when the screen starts, as for a returning user. The SDK's
     * static context is set anew, as in a new process, so its cache is this test's application's.
     */
    public static void signOutOfFacebook() {
        try {
            java.lang.reflect.Field staticContext = Session.class.getDeclaredField("staticContext");
            staticContext.setAccessible(true);
            staticContext.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Session cached = Session.openActiveSessionFromCache(RuntimeEnvironment.getApplication());
        if (cached != null) {
            cached.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next activity the app started, or null if none starts within ten seconds. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts, as the system would, the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of every shown TextView (buttons and fields included) under a view, one a line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
