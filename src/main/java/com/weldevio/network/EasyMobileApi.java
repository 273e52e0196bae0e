/*
 * Sends the app's HTTP requests with OkHttp and routes each answer either to registered listeners
 * or to a per-call listener. Shop settings and notifications go through client: their callbacks
 * store the answer, raw settings text in Storage and parsed notifications in the database table,
 * then post to a main-thread Handler so each registered CallbackListener is told. Products and
 * pages go through authenticatedClient, which createAuthenticatedClient must build before
 * getProduct or getPage run. The URL and header constants read EasyMobileConfigurator when the
 * class initializes, so the configuration has to be in place before this class is first used.
 */
package com.weldevio.network;

import android.os.Handler;
import android.os.Looper;

import com.weldevio.EasyMobileConfigurator;
import com.weldevio.custom.CallbackListener;
import com.weldevio.custom.CallbackPageListener;
import com.weldevio.custom.CallbackProductListener;
import com.weldevio.dao.NotificationDao;
import com.weldevio.dao.base.DataBaseHelper;
import com.weldevio.model.NotificationsResponse;
import com.weldevio.model.Page;
import com.weldevio.model.notificationsresponse.Notification;
import com.weldevio.model.product.Product;
import com.weldevio.util.Storage;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

@SuppressWarnings("WeakerAccess")
public class EasyMobileApi {

    /**
     * Built once at class load from the configured shop domain; a later configuration change does
     * not alter it.
     */
    private static final String URL_SHOP_SETTINGS =
            "https://shop-settings.example/app/easymobile/settings.php?shop=" + EasyMobileConfigurator.getConfiguration().getShopDomain();

    private static final String URL_NOTIFICATIONS =
            "https://onesignal.com/api/v1/notifications?app_id=" + EasyMobileConfigurator.getConfiguration().getOneSignalAppId();

    /**
     * Authorization value for the notification requests: "Basic " followed by the configured id as
     * it stands, with no encoding added here.
     */
    private static final String HEADER_NAME_NOTIFICATION_VALUE = "Basic " +
            EasyMobileConfigurator.getConfiguration().getONE_SIGNAL_AUTH_ID();

    /**
     * The %s is filled with a notification id by String.format in getNotification.
     */
    private static final String URL_NOTIFICATIONS_BY_ID =
            "https://onesignal.com/api/v1/notifications/%s?app_id=" + EasyMobileConfigurator.getConfiguration().getOneSignalAppId();


    private final static String HEADER_NAME_KEY = "Authorization";
    private static EasyMobileApi instance = null;
    /**
     * Null until createAuthenticatedClient runs; getProduct and getPage use it without a check, so
     * that call has to come first.
     */
    private static OkHttpClient authenticatedClient;
    /**
     * Created lazily and read by the posted callbacks; each request method stores it before
     * enqueueing, so the callbacks never find it null.
     */
    Handler handler;
    /**
     * Notified in add order, and only from runnables posted to the main thread.
     */
    ArrayList<CallbackListener> listeners = new ArrayList<>();
    /**
     * The 30-second read and connect limits apply to the settings and notification calls only.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    private EasyMobileApi() {
    }

    public static EasyMobileApi getInstance() {
        if (instance == null) {
            instance = new EasyMobileApi();
        }
        return instance;
    }

    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread calls
     * this.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Duplicates are allowed and are then notified twice; removeCallbackListener drops one
     * occurrence per call.
     */
    public void addCallbackListener(CallbackListener listener) {
        listeners.add(listener);
    }

    public void removeCallbackListener(CallbackListener listener) {
        listeners.remove(listener);
    }


    // get shop settings
    public void getShopSetting() {
        Request request = new Request.Builder()
                .url(URL_SHOP_SETTINGS)
                .build();
        // The callbacks read this field rather than a local, so it must be set before the call is
        // enqueued.
        handler = getHandler();

        // enqueue returns at once, and OkHttp runs the callbacks on its own thread.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(() -> {
                    for (CallbackListener listener : listeners) {
                        listener.errorNotifyDataChanged();
                    }
                });
            }
            // A non-successful status goes to onFailure, so the listeners hear of it as an error.
            @Override public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body text goes to Storage unparsed; body().string() reads and closes the
                // body, so it can be read only once.
                Storage.getInstance().saveShopSettings(response.body().string());

                // Moves to the main thread so the listeners run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (CallbackListener listener : listeners) {
                            listener.successNotifyDataChanged();
                        }
                    }
                });
            }
        });
    }

    // get notification by id
    public void getNotification(String id) {

        // Example: id abc makes the path end in /abc, followed by the same app_id query as the
        // list call.
        Request request = new Request.Builder()
                .url(String.format(URL_NOTIFICATIONS_BY_ID, id))
                .addHeader(HEADER_NAME_KEY, HEADER_NAME_NOTIFICATION_VALUE)
                .build();
        handler = getHandler();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // Failures, including an error status, only print the stack trace; no listener is
                // told.
                e.printStackTrace();
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // An error status stores nothing, as a failure does.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String json = response.body().string();
                final Gson gson = new Gson();

                try {
                    // Gson returns null for an empty body; parse and database errors land in the
                    // catch below and skip the notify.
                    Notification notification = gson.fromJson(json, Notification.class);

                    // The fetched notification goes to the front. The table is cleared and
                    // rewritten so that stored order follows this list. Unlike getNotifications,
                    // this path does not cap the count. Answers arrive on OkHttp's threads, so
                    // read, clear and rewrite run under one lock with the list merge.
                    synchronized (EasyMobileApi.class) {
                        List<Notification> cachedList = NotificationDao.getInstance().getAllNotifications();
                        cachedList.add(0, notification);
                        DataBaseHelper.getDataBaseHelper().clearTable(Notification.class);
                        NotificationDao.getInstance().createOrUpdate(cachedList);
                    }
                    // Listeners hear of the change one second later on the main thread, after the
                    // table has been rewritten.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            for (CallbackListener listener : listeners) {
                                listener.notifyNotificationsContentChanged();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // get notifications list
    public void getNotifications() {
        Request request = new Request.Builder()
                .url(URL_NOTIFICATIONS)
                .addHeader(HEADER_NAME_KEY, HEADER_NAME_NOTIFICATION_VALUE)
                .build();
        handler = getHandler();

        client.newCall(request).enqueue(new Callback() {
            // Nothing is logged and no listener is told on failure.
            @Override public void onFailure(Call call, IOException e) {

            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // An error status leaves the cache unchanged, as a failure does.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String json = response.body().string();
                final Gson gson = new Gson();

                try {
                    NotificationsResponse notificationsResponse = gson.fromJson(json, NotificationsResponse.class);
                    // A null parse result, such as from an empty body, skips both the merge and
                    // the notify.
                    if (notificationsResponse != null) {
                        // Two answers can arrive at once (the activity and the home tab both ask at
                        // start): each merge reads, clears and rewrites the table under one lock.
                        synchronized (EasyMobileApi.class) {

                            List<Notification> list = new ArrayList<>();

                            List<Notification> cachedList = NotificationDao.getInstance().getAllNotifications();
                            // With an empty cache, the answer is stored in the order given.
                            if (cachedList.isEmpty()) {
                                list.addAll(notificationsResponse.getNotifications());
                            } else {
                                // take new notifications until the newest cached one is reached, then append the cache
                                for (Notification notification : notificationsResponse.getNotifications()) {
                                    // Matching uses Notification.equals. Example: cache [C1, C2]
                                    // and answer [N1, N2, C1, C0] give [N1, N2, C1, C2]. If no
                                    // answer entry equals C1, the list is the answer alone and the
                                    // older cache is dropped.
                                    if (notification.equals(cachedList.get(0))) {
                                        list.addAll(cachedList);
                                        break;
                                    } else {
                                        list.add(notification);
                                    }
                                }
                            }

                            // Keeps the first 50 entries, so 62 merged entries become entries 0 to
                            // 49; subList is a view of list, which createOrUpdate then reads.
                            if (list.size() > 50) {
                                list = list.subList(0, 50);
                            }
                            // Clearing first removes entries cut by the cap or dropped by the
                            // merge, so the table holds exactly the new list.
                            DataBaseHelper.getDataBaseHelper().clearTable(Notification.class);
                            NotificationDao.getInstance().createOrUpdate(list);
                        }
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                for (CallbackListener listener : listeners) {
                                    listener.notifyNotificationsContentChanged();
                                }
                            }
                        }, 1000);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * OkHttp calls the authenticator only after a 401 challenge, so each request first goes out
     * without credentials and is then retried with a Basic header built from the private key and
     * password. The credentials are read from the configuration at each challenge, not at
     * creation. This client keeps OkHttp's default timeouts, not the 30-second ones of client, and
     * calling this again replaces it for later requests.
     */
    public static void createAuthenticatedClient() {
        authenticatedClient = new OkHttpClient.Builder().authenticator((Route route, Response response) -> {
            String credential = Credentials.basic(
                    EasyMobileConfigurator.getConfiguration().getPRIVATE_API_KEY(),
                    EasyMobileConfigurator.getConfiguration().getPRIVATE_API_PASSWORD());
            return response.request().newBuilder()
                    .header(HEADER_NAME_KEY, credential)
                    .build();
        }).build();
    }

    /**
     * A failure or error status calls onProductFailure; otherwise the answer is parsed as one
     * Product and passed as a one-element list, with null as the first argument. A null listener
     * is allowed, and the answer is then parsed and dropped.
     */
    public void getProduct(String urlPage, CallbackProductListener listener) {
        Request request = new Request.Builder().url(urlPage).build();

        handler = getHandler();

        authenticatedClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.onProductFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final Gson gson = new Gson();
                ArrayList<Product> products = new ArrayList<>();
                products.add(gson.fromJson(response.body().string(), Product.class));
                if (listener != null) {
                    listener.notifyProductDataChanged(null, products);
                }
            }

        });
    }

    /**
     * As with getProduct, the callbacks run on a background thread. A non-successful status, like a
     * network failure, reaches the listener's onPageFailure.
     */
    public void getPage(String urlPage, CallbackPageListener listener) {
        Request request = new Request.Builder().url(urlPage).build();
        authenticatedClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                if (listener != null) {
                    listener.onPageFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final Gson gson = new Gson();
                ArrayList<Page> pages = new ArrayList<>();
                // The answer is parsed as one Page and passed on as a one-element list.
                pages.add(gson.fromJson(response.body().string(), Page.class));
                if (listener != null) {
                    listener.notifyPageDataChanged(pages);
                }
            }
        });
    }

}
