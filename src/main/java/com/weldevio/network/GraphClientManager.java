/*
 * Wraps one Shopify Buy SDK GraphClient in a process-wide instance: initGraphClientManager must
 * run with a Context before getInstance is used, or getInstance throws. The query methods build
 * Storefront GraphQL queries for shop settings, a collection's products paged by cursor, a single
 * product by handle, and a product search. Each passes its results to a listener callback,
 * choosing the HTTP cache policy from whether a network is available. The checkout methods run in
 * order: secureCheckout creates a checkout from cart lines, completeCheckout pays it with a
 * tokenized payment, and onPollingCheckoutCompletion re-queries the checkout with backoff until it
 * has an order. Every call is asynchronous through enqueue, and only the polling success callback
 * is posted to the main thread.
 */
package com.weldevio.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.weldevio.EasyMobileApp;
import com.weldevio.EasyMobileConfigurator;
import com.weldevio.custom.CallbackListener;
import com.weldevio.custom.CallbackProductsPaginationListener;
import com.weldevio.custom.CompleteCheckoutListener;
import com.weldevio.custom.PollingCheckoutCompletionListener;
import com.weldevio.custom.SecureCheckoutListener;
import com.weldevio.model.cart.CartContent;
import com.weldevio.model.cart.SecureCheckoutData;
import com.weldevio.model.product.Product;
import com.weldevio.util.NetworkUtils;
import com.shopify.buy3.Condition;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.HttpCachePolicy;
import com.shopify.buy3.MutationGraphCall;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.RetryHandler;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.pay.PayCart;
import com.shopify.buy3.pay.PaymentToken;
import com.shopify.graphql.support.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Holds the single GraphClient that every query and mutation below goes through, so all of them
 * share its shop credentials and HTTP cache.
 */
public class GraphClientManager {

    /**
     * Number of products asked for per request with first(PAGE_SIZE) in the collection and search
     * queries; a collection page therefore holds at most 10 products.
     */
    public final static int PAGE_SIZE = 10;
    /**
     * Stays null until initGraphClientManager runs; getInstance relies on this to detect a missing
     * initialisation.
     */
    private static GraphClientManager graphClientManager = null;
    /**
     * Built once per instance by generateGraphClient and never replaced, so clearCache and every
     * request act on the same client and cache.
     */
    private GraphClient graphClient;

    /**
     * Reads the shop domain and API key from EasyMobileConfigurator, so the configuration must
     * already be set when this runs. The client gets a 10 * 1024 * 1024 = 10,485,760-byte HTTP
     * cache in the app's cache directory, and a default policy of NETWORK_FIRST expiring after 5
     * minutes for any call that sets no policy of its own, such as search.
     */
    private void generateGraphClient(Context context){
        // Level NONE keeps the interceptor in the chain but logs nothing; raising the level is the
        // single place to turn on HTTP logging.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(loggingInterceptor)
                .build();

        graphClient = GraphClient.builder(context)
                .shopDomain(EasyMobileConfigurator.getConfiguration().getShopDomain())
                .accessToken(EasyMobileConfigurator.getConfiguration().getApiKey())
                .httpClient(httpClient)
                .httpCache(context.getCacheDir(), 10 * 1024 * 1024)
                .defaultHttpCachePolicy(HttpCachePolicy.NETWORK_FIRST.expireAfter(5, TimeUnit.MINUTES))
                .build();
    }

    /**
     * Each constructed instance builds its own client and cache handle; the shared instance comes
     * only from initGraphClientManager.
     */
    public GraphClientManager(Context context){
        generateGraphClient(context);
    }

    /**
     * Drops all cached responses, so later CACHE_FIRST queries must reach the network until the
     * cache fills again.
     */
    public void clearCache(){
        if (graphClient.httpCache()!=null)
            graphClient.httpCache().clear();
    }

    /**
     * Creates the instance on the first call only; later calls, even with a different Context,
     * keep the first instance and its client.
     */
    public static void initGraphClientManager(Context context){
        if (graphClientManager==null) graphClientManager = new GraphClientManager(context);
    }

    /**
     * Fails fast with a RuntimeException rather than returning null when initGraphClientManager
     * has not been called yet.
     */
    public static GraphClientManager getInstance(){
        if (graphClientManager==null)
            throw new RuntimeException("Object not init!");
        return graphClientManager;
    }

    /**
     * Fetches the shop name, money format, and the payment settings' currency and country code,
     * then stores them in the shared configuration before reporting success. The listener may be
     * null, in which case only the configuration is updated.
     */
    public void getShopInfo(final CallbackListener listener){
        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery.shop(
                //Shop
                shopQuery -> shopQuery
                        .name()
                        .paymentSettings(paymentSettingsQuery -> paymentSettingsQuery
                                .currencyCode()
                                .countryCode())
                        .moneyFormat()));
        // Online the query prefers the network and falls back to a cached answer up to 5 minutes
        // old; offline it prefers the cache, so a shop-info answer cached within the last 5
        // minutes can still be served.
        QueryGraphCall queryGraphCall = NetworkUtils.isNetworkAvailable(EasyMobileApp.getAppContext()) ? graphClient.queryGraph(query)
                .cachePolicy(HttpCachePolicy.NETWORK_FIRST.expireAfter(5, TimeUnit.MINUTES))
                : graphClient.queryGraph(query)
                .cachePolicy(HttpCachePolicy.CACHE_FIRST.expireAfter(5, TimeUnit.MINUTES));

        queryGraphCall.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                // Any missing level (data, shop or payment settings) reports an error and leaves
                // the stored shop info unchanged.
                if ((response.data()==null)||(response.data().getShop()==null)
                        || response.data().getShop().getPaymentSettings()==null) {
                    if (listener!=null) listener.errorNotifyDataChanged();
                    return;
                }

                String shopName = response.data().getShop().getName();
                // Jsoup's simpleText whitelist keeps only simple inline formatting tags (b, em, i,
                // strong, u) and removes every other tag from the money format before it is
                // stored.
                String moneyFormat = Jsoup.clean(response.data().getShop().getMoneyFormat(), Whitelist.simpleText()) ;
                String country = response.data().getShop().getPaymentSettings().getCountryCode().name();
                Storefront.CurrencyCode currencyCode = response.data().getShop().getPaymentSettings().getCurrencyCode();
                // Success is reported only after this store, so listeners can read the new shop
                // info from the configuration as soon as successNotifyDataChanged fires.
                EasyMobileConfigurator.getConfiguration().setShopInfo(shopName, country, currencyCode, moneyFormat);
                if (listener!=null) listener.successNotifyDataChanged();
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                if (listener!=null) listener.errorNotifyDataChanged();
            }
        });
    }

    /**
     * Passing an empty cursor makes the three-argument version request the first page.
     */
    public void getProductsByCollectionHandle(String strHandle, final CallbackProductsPaginationListener listener){
        getProductsByCollectionHandle(strHandle, listener, "");
    }

    /**
     * A null or empty cursor asks for the first PAGE_SIZE products; any other cursor asks for the
     * PAGE_SIZE products after it. For example, "" returns products 1 to 10, and passing the
     * cursor of the tenth edge returns 11 to 20. Each edge's cursor and the hasNextPage flag are
     * requested so that a caller can page further.
     */
    public void getProductsByCollectionHandle(String strHandle, final CallbackProductsPaginationListener listener, String cursor){
        boolean isCursorEnable  = cursor!=null && !cursor.isEmpty();
        // For each product the query asks for its title, description HTML, handle, options and up
        // to 250 images and 250 variants. Each variant brings its price, sale availability, image,
        // compare-at price and selected option values, so Product can be built from an edge alone.
        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery.shop(
                //Shop
                shopQuery -> shopQuery.collectionByHandle(
            strHandle,
            collectionQuery-> collectionQuery
                    .title()
                    .handle()
                    .products(isCursorEnable? args->args.first(PAGE_SIZE).after(cursor):args -> args.first(PAGE_SIZE),
                            productConnectionQuery -> productConnectionQuery
                                    .pageInfo(pageInfoQuery -> pageInfoQuery
                                            .hasNextPage())
                                    .edges(productEdgeQuery -> productEdgeQuery
                                            .cursor()
                                            .node(productQuery -> productQuery
                                                    .title()
                                                    .descriptionHtml()
                                                    .handle()
                                                    .options(productOptionQuery -> productOptionQuery
                                                            .name()
                                                            .values())
                                                    .images(
                                                            args -> args.first(250),
                                                            imageConnectionQuery -> imageConnectionQuery
                                                                    .edges(imageEdgeQuery -> imageEdgeQuery
                                                                            .node(imageQuery -> imageQuery
                                                                                    .src()
                                                                                    .id())))
                                                    .variants(
                                                            args -> args.first(250),
                                                            productVariantConnectionQuery -> productVariantConnectionQuery
                                                                    .edges(productVariantEdgeQuery -> productVariantEdgeQuery
                                                                            .node(productVariantQuery -> productVariantQuery
                                                                                    .title()
                                                                                    .price()
                                                                                    .availableForSale()
                                                                                    .image(imageQuery -> imageQuery
                                                                                            .src()
                                                                                            .id())
                                                                                    .compareAtPrice()
                                                                                    .selectedOptions(selectedOptionQuery -> selectedOptionQuery
                                                                                            .value()))))))))));
        // Both branches prefer the cache. Online, a page cached within the last 2 minutes is
        // reused without a request; offline, the window widens to 5 minutes.
        QueryGraphCall queryGraphCall = NetworkUtils.isNetworkAvailable(EasyMobileApp.getAppContext()) ? graphClient.queryGraph(query)
                .cachePolicy(HttpCachePolicy.CACHE_FIRST.expireAfter(2, TimeUnit.MINUTES))
                : graphClient.queryGraph(query)
                .cachePolicy(HttpCachePolicy.CACHE_FIRST.expireAfter(5, TimeUnit.MINUTES));

        queryGraphCall.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                // These defaults go to the listener whenever the collection or its products are
                // missing, so an unknown handle shows up as an empty title, an empty list and no
                // next page rather than as a failure.
                ArrayList<Product> arrData = new ArrayList<>();
                String strTitle = "";
                Boolean hasNextPage = false;
                if (response!=null && response.data()!=null && response.data().getShop().getCollectionByHandle()!=null &&
                        response.data().getShop().getCollectionByHandle().getProducts()!=null) {
                    for (Storefront.ProductEdge edge : response.data().getShop().getCollectionByHandle().getProducts().getEdges()) {
                        // Null edges are skipped, so the list can be shorter than the number of
                        // edges returned.
                        if (edge != null) arrData.add(new Product(edge));
                    }
                    strTitle = response.data().getShop().getCollectionByHandle().getTitle();
                    // This flag comes from the same response, so the caller learns here whether
                    // another cursor request will return more products.
                    hasNextPage = response.data().getShop().getCollectionByHandle().getProducts().getPageInfo().getHasNextPage();
                }
                if (listener!=null)
                    listener.notifyProductDataChanged(strTitle, arrData, hasNextPage);
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // Transport-level failures go to onProductFailure; GraphQL-level problems that
                // still produce a response go through onResponse with the empty defaults.
                if (listener!=null) listener.onProductFailure();
            }
        });
    }

    /**
     * Requests the same product fields as the collection query for a single handle. The listener
     * gets a list of zero or one products, a null title and false for the next-page flag, since
     * there is nothing to page.
     */
    public void getProductByHandle(String strHandle, final CallbackProductsPaginationListener listener){

        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery.shop(
                //Shop
                shopQuery -> shopQuery.productByHandle(
                        strHandle,
                        productQuery -> productQuery
                                .title()
                                .descriptionHtml()
                                .handle()
                                .options(productOptionQuery -> productOptionQuery
                                        .name()
                                        .values())
                                .images(
                                        args -> args.first(250),
                                        imageConnectionQuery -> imageConnectionQuery
                                                .edges(imageEdgeQuery -> imageEdgeQuery
                                                        .node(imageQuery -> imageQuery
                                                                .src()
                                                                .id())))
                                .variants(
                                        args -> args.first(250),
                                        productVariantConnectionQuery -> productVariantConnectionQuery
                                                .edges(productVariantEdgeQuery -> productVariantEdgeQuery
                                                        .node(productVariantQuery -> productVariantQuery
                                                                .title()
                                                                .price()
                                                                .availableForSale()
                                                                .image(imageQuery -> imageQuery
                                                                        .src()
                                                                        .id())
                                                                .compareAtPrice()
                                                                .selectedOptions(selectedOptionQuery -> selectedOptionQuery
                                                                        .value())))))));

        // Uses the same network-dependent choice as getShopInfo: NETWORK_FIRST online and
        // CACHE_FIRST offline, both with a 5-minute expiry.
        QueryGraphCall queryGraphCall = NetworkUtils.isNetworkAvailable(EasyMobileApp.getAppContext()) ? graphClient.queryGraph(query)
                .cachePolicy(HttpCachePolicy.NETWORK_FIRST.expireAfter(5, TimeUnit.MINUTES))
                : graphClient.queryGraph(query)
                .cachePolicy(HttpCachePolicy.CACHE_FIRST.expireAfter(5, TimeUnit.MINUTES));

        queryGraphCall.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                ArrayList<Product> arrData = new ArrayList<>();
                if (response!=null && response.data()!=null && response.data().getShop().getProductByHandle()!=null) {
                    arrData.add(new Product(response.data().getShop().getProductByHandle()));
                }
                if (listener!=null)
                    listener.notifyProductDataChanged(null, arrData, false);
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                if (listener!=null) listener.onProductFailure();
            }
        });
    }

    /**
     * Sends strSearch as the products query argument and takes only the first PAGE_SIZE matches.
     * Edge cursors are not requested and the next-page flag is passed on as false, so search
     * results are a single page. The images carry only src and the variants carry no image, unlike
     * the other product queries.
     */
    public void search(String strSearch, final CallbackProductsPaginationListener callbackProductsPagination){

        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery.shop(
            shopQuery -> shopQuery
                    .products(args -> args.first(PAGE_SIZE).query(strSearch),
                            productConnectionQuery -> productConnectionQuery
                            .pageInfo(pageInfoQuery -> pageInfoQuery
                                    .hasNextPage())
                            .edges(productEdgeQuery -> productEdgeQuery
                                    .node(productQuery -> productQuery
                                            .title()
                                            .descriptionHtml()
                                            .handle()
                                            .options(productOptionQuery -> productOptionQuery
                                                    .name()
                                                    .values())
                                            .images(
                                                    args -> args.first(250),
                                                    imageConnectionQuery -> imageConnectionQuery
                                                        .edges(imageEdgeQuery -> imageEdgeQuery
                                                                .node(imageQuery -> imageQuery
                                                                        .src())))
                                            .variants(
                                                    args -> args.first(250),
                                                    productVariantConnectionQuery -> productVariantConnectionQuery
                                                        .edges(productVariantEdgeQuery -> productVariantEdgeQuery
                                                                .node(productVariantQuery -> productVariantQuery
                                                                        .title()
                                                                        .price()
                                                                        .availableForSale()
                                                                        .compareAtPrice()
                                                                        .selectedOptions(selectedOptionQuery -> selectedOptionQuery
                                                                                .value())))))))));

        // No cache policy is set here, so the client default from generateGraphClient applies:
        // NETWORK_FIRST with a 5-minute expiry, whether or not a network is available.
        QueryGraphCall queryGraphCall = graphClient.queryGraph(query);
        queryGraphCall.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                ArrayList<Product> arrData = new ArrayList<>();
                if (response!=null && response.data()!=null && response.data().getShop().getProducts()!=null &&
                        response.data().getShop().getProducts().getEdges()!=null)
                    for (Storefront.ProductEdge edge : response.data().getShop().getProducts().getEdges()) {
                        // Unlike the collection query, null edges are not skipped here.
                        arrData.add(new Product(edge));
                    }
                // The title is "Search Results" when anything matched, and otherwise the search
                // text itself. For example, searching "boots" with no matches gives the title
                // "boots" and an empty list.
                if (callbackProductsPagination!=null)
                    callbackProductsPagination.notifyProductDataChanged(arrData.isEmpty()? strSearch :"Search Results", arrData, false);
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                if (callbackProductsPagination!=null) callbackProductsPagination.onProductFailure();
            }
        });
    }

    /**
     * Turns each cart entry into one line item of its quantity and variant graph ID. The line
     * items keep the order of carts, and the user-error handling below relies on that order to map
     * a line-item index back to a cart entry.
     */
    public void secureCheckout(final List<CartContent> carts, final SecureCheckoutListener callback) {
        Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput();
        List<Storefront.CheckoutLineItemInput> arrData = new ArrayList<>();
        for (CartContent content : carts) {
            arrData.add(new Storefront.CheckoutLineItemInput(content.getQuantity(), content.getVariant().getGraphId()));
        }
        input.setLineItems(arrData);

        // Asks for the new checkout's web URL, subtotal, total and tax, plus user errors with
        // their field path and message. A user error's field path is what lets a line-item error
        // be tied to a product.
        Storefront.MutationQuery mutationQuery = Storefront.mutation(mutationQuery1 -> mutationQuery1
                    .checkoutCreate(input, checkoutCreatePayloadQuery -> checkoutCreatePayloadQuery
                            .checkout(checkoutQuery -> checkoutQuery
                                    .webUrl()
                                    .subtotalPrice()
                                    .totalPrice()
                                    .totalTax())
                            .userErrors(userErrorQuery -> userErrorQuery
                                    .field()
                                    .message())));

        MutationGraphCall mutationGraphCall = graphClient.mutateGraph(mutationQuery);
        mutationGraphCall.enqueue(new GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.Mutation> response) {
                // There are three outcomes: GraphQL errors or a missing payload call onFailure, an
                // empty user-error list calls onResponse with the checkout data, and otherwise
                // onUserError receives one message.
                if (response.data() != null && response.data().getCheckoutCreate() != null) {

                    // GraphQL errors take precedence, so a response carrying both errors and a
                    // payload is treated as a failure.
                    if (response.hasErrors()) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    if (response.data().getCheckoutCreate().getUserErrors().isEmpty()) {
                        if (callback != null) {
                            Storefront.Checkout checkout = response.data().getCheckoutCreate().getCheckout();
                            // SecureCheckoutData carries the checkout ID that completeCheckout and
                            // onPollingCheckoutCompletion later need, along with the web URL and
                            // the three prices.
                            SecureCheckoutData secureCheckoutData =
                                    new SecureCheckoutData(checkout.getId(), checkout.getWebUrl(),
                                                            checkout.getSubtotalPrice(),
                                                            checkout.getTotalPrice(),
                                                            checkout.getTotalTax());
                            callback.onResponse(secureCheckoutData);
                        }
                        return;
                    } else {
                        // Stays empty if the error list turns out null or empty, so onUserError
                        // can receive an empty message.
                        String strError = "";
                        List<Storefront.UserError> errors = response.data().getCheckoutCreate().getUserErrors();
                        if (errors!=null && errors.size()>0){
                            // Only the first user error is reported, even when several line items
                            // fail.
                            Storefront.UserError userError = errors.get(0);
                            strError = userError.getMessage();
                            // For a line item's error the third field path element is the index of
                            // the offending line item; other errors keep their message as it is.
                            List<String> field = userError.getField();
                            if (field != null && field.size() > 2 && field.get(2).matches("\\d+")) {
                                // For example, the field path ["input", "lineItems", "1",
                                // "quantity"] gives index 1, which is the second entry of carts.
                                int nProductPosition = Integer.parseInt(field.get(2));
                                // Every "Quantity " in the message is replaced by the product
                                // title and a line break. With the title Shirt, a message
                                // "Quantity X" becomes "Shirt" followed by a new line and "X".
                                strError = strError.replace("Quantity ", carts.get(nProductPosition).getProduct().getTitle()+"\n");
                            }
                        }
                        if (callback != null) {
                            callback.onUserError(strError);
                        }
                    }
                } else if (callback != null) {
                    // No checkout payload, for example GraphQL errors with null data.
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Pays for the checkout graphId with the payment token; payCart.totalPrice is sent as the
     * amount, and the token's publicKeyHash is set as the identifier. The payment type is the
     * fixed string "android_pay".
     */
    public void completeCheckout(final ID graphId,
                                 final PaymentToken paymentToken, final PayCart payCart,
                                 final CompleteCheckoutListener completeCheckoutListener) {
        // A fresh random key is made on each call, so two calls to completeCheckout never share an
        // idempotency key and are seen as separate payment attempts.
        String idempotencyKey = UUID.randomUUID().toString();

        Storefront.TokenizedPaymentInput input = new Storefront.TokenizedPaymentInput(payCart.totalPrice, idempotencyKey, null, paymentToken.token, "android_pay").setIdentifier(paymentToken.publicKeyHash);

        // The payload asks whether the payment and the checkout are ready, for the payment's error
        // message and for user errors. These are left for the listener to read from the response,
        // not checked here.
        Storefront.MutationQuery mutationQuery = Storefront.mutation(mutationQuery1 ->mutationQuery1
                .checkoutCompleteWithTokenizedPayment(graphId, input, payloadQuery -> payloadQuery
                        .payment(paymentQuery -> paymentQuery
                                .ready()
                                .errorMessage())
                        .checkout(checkoutQuery -> checkoutQuery
                                .ready())
                        .userErrors(userErrorQuery -> userErrorQuery
                                .field()
                                .message())));

        MutationGraphCall mutationGraphCall = graphClient.mutateGraph(mutationQuery);

        mutationGraphCall.enqueue(new GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.Mutation> response) {
                // Only GraphQL errors count as failure here. A response whose user errors are
                // non-empty or whose payment is not ready still goes to onResponse, so the
                // listener must inspect it.
                if (completeCheckoutListener != null) {
                    if (response.hasErrors()) {
                        completeCheckoutListener.onFailure(response.formatErrorMessage());
                    } else {
                        completeCheckoutListener.onResponse(response);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // Transport failures are logged with the GraphClientManager tag before the
                // listener, if any, gets the same message.
                Log.e("GraphClientManager", error.getMessage());
                if (completeCheckoutListener != null)
                    completeCheckoutListener.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Reads the checkout's order (processed time, order number and total price) through the node
     * query. The retry handler below re-runs the query while no order exists, and the callback
     * sees only the final response.
     */
    public void onPollingCheckoutCompletion(final ID graphId,
                                            final PollingCheckoutCompletionListener pollingCheckoutCompletionListener) {

        Storefront.QueryRootQuery rootQuery = Storefront.query(rootQuery1 -> rootQuery1.node(graphId,
                nodeQuery -> nodeQuery.onCheckout(checkoutQuery -> checkoutQuery
                        .order(orderQuery -> orderQuery
                                .processedAt()
                                .orderNumber()
                                .totalPrice()))));

        // No cache policy is set, so the client default applies; each retry is a fresh attempt
        // that the retry handler triggers.
        QueryGraphCall graphCall = graphClient.queryGraph(rootQuery);
        graphCall.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                // This is the last poll's answer. Without a checkout (errors with null data, or a
                // null node) or while its order is still null, polling has ended without an order.
                Storefront.Checkout checkout = response.data() != null ? (Storefront.Checkout) response.data().getNode() : null;
                // A null order here means polling stopped without one, either after the last
                // attempt or because no checkout came back. GraphQL error text is passed on when
                // present, and a fixed message otherwise.
                if (checkout == null || checkout.getOrder() == null) {
                    if (pollingCheckoutCompletionListener != null)
                        pollingCheckoutCompletionListener.onFailure(response.hasErrors() ? response.formatErrorMessage() : "No order for the checkout");
                } else {
                    if (pollingCheckoutCompletionListener != null) {
                        checkout.getOrder().getId().toString();

                        // Only this success callback is moved to the main thread; both failure
                        // callbacks are called directly on the thread that delivers the response.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //Ui thread
                                pollingCheckoutCompletionListener.onResponse();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // Transport failures end polling at once and pass the error message on.
                if (pollingCheckoutCompletionListener != null)
                    pollingCheckoutCompletionListener.onFailure(error.getMessage());
            }
        }, null,
                // keep polling while the checkout has no order yet
                RetryHandler.exponentialBackoff(1, TimeUnit.SECONDS, 1.2f)
                .whenResponse(new Condition<GraphResponse<Storefront.QueryRoot>>() {
                    @Override
                    public boolean check(GraphResponse<Storefront.QueryRoot> response) {
                        // Returning true asks for another attempt. Retries stop once the checkout
                        // has an order, when there is no checkout, or after 10 attempts. Each delay
                        // is 1.2 times the previous one, starting at 1 s: 1, 1.2, 1.44, 1.728 s and
                        // so on, so polling waits about 26 s in all for the order.
                        Storefront.Checkout checkout = response.data() != null ? (Storefront.Checkout) response.data().getNode() : null;
                        // This is true only while a checkout exists and still has no order, so a
                        // finished order or a missing checkout stops the retries early.
                        return checkout != null && checkout.getOrder() == null;
                    }
                })
                .maxCount(10)
                .build()
        );
    }

}
