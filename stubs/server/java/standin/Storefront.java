// Stand-in server for the services the app calls: the storefront GraphQL API, checkouts, orders and the stand-in payment gateway.
package standin;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLException;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import standin.Catalogue.Collection;
import standin.Catalogue.Image;
import standin.Catalogue.Product;
import standin.Catalogue.Variant;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static standin.Catalogue.gid;
import static standin.Catalogue.money;

/** Executes storefront queries with graphql-java over the catalogue; keeps checkouts, orders and payments in memory. */
final class Storefront {
    record Line(Variant variant, int quantity) {
        BigDecimal amount() { return variant.price().multiply(BigDecimal.valueOf(quantity)); }
    }

    static final class Checkout {
        final String token;
        final Catalogue shop;
        final List<Line> lines;
        final BigDecimal subtotal, tax, total;
        StandInServer.Order order;
        StandInServer.Payment payment;

        Checkout(Catalogue shop, List<Line> lines) {
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.shop = shop;
            this.lines = List.copyOf(lines);
            BigDecimal sub = BigDecimal.ZERO;
            for (Line l : lines) sub = sub.add(l.amount());
            subtotal = sub;
            // Tax here is one shop-wide rate applied to the whole subtotal and rounded through
            // money(). The real storefront service works tax out per line, address and tax rules.
            // For example, a subtotal of 20.00 at a rate of 0.1 always gives a tax of 2.00 and a
            // total of 22.00.
            tax = new BigDecimal(money(sub.multiply(shop.taxRate)));
            total = subtotal.add(tax);
        }

        String id() { return gid("Checkout", token); }
        String webUrl() { return "https://" + shop.domain + "/checkouts/" + token; }
    }

    private final GraphQL graphQL;
    final Map<String, Checkout> checkouts = new ConcurrentHashMap<>();
    final List<StandInServer.Payment> payments = Collections.synchronizedList(new ArrayList<>());
    final List<StandInServer.Order> orders = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger orderNumbers = new AtomicInteger(1000);

    Storefront(File schemaFile) {
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .type("QueryRoot", b -> b
                        .dataFetcher("shop", env -> {
                            Catalogue s = shop(env);
                            return Map.of("name", s.name, "moneyFormat", s.moneyFormat,
                                    "paymentSettings", Map.of("currencyCode", s.currency, "countryCode", s.country));
                        })
                        .dataFetcher("node", env -> node(shop(env), env.getArgument("id"))))
                .type("Shop", b -> b
                        .dataFetcher("collectionByHandle", env -> collection(shop(env).collections.get(env.<String>getArgument("handle"))))
                        .dataFetcher("productByHandle", env -> product(shop(env).products.get(env.<String>getArgument("handle"))))
                        .dataFetcher("products", env -> {
                            String q = env.getArgument("query");
                            List<Object> found = shop(env).products.values().stream()
                                    .filter(p -> matches(p, q)).map(this::product).collect(Collectors.toList());
                            return connection(found, env);
                        }))
                .type("Collection", b -> b.dataFetcher("products", env -> connection(src(env).get("_products"), env)))
                .type("Product", b -> b
                        .dataFetcher("images", env -> connection(src(env).get("_images"), env))
                        .dataFetcher("variants", env -> connection(src(env).get("_variants"), env)))
                .type("Checkout", b -> b.dataFetcher("order", env -> {
                    Checkout c = checkouts.get((String) src(env).get("_token"));
                    synchronized (c) {
                        return c.order == null ? null : order(c.order);
                    }
                }))
                .type("Node", b -> b.typeResolver(env ->
                        env.getSchema().getObjectType((String) ((Map<?, ?>) env.getObject()).get("__typename"))))
                .type("Mutation", b -> b
                        .dataFetcher("checkoutCreate", this::checkoutCreate)
                        .dataFetcher("checkoutCompleteWithTokenizedPayment", this::completeWithTokenizedPayment))
                .build();
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(schemaFile), wiring);
        graphQL = GraphQL.newGraphQL(schema).build();
    }

    /** Runs one request for the given shop; answers the GraphQL response map ("data", "errors"). */
    Map<String, Object> execute(Catalogue shop, String query, Map<String, Object> variables, String operationName) {
        ExecutionInput in = ExecutionInput.newExecutionInput(query == null ? "" : query)
                .variables(variables == null ? Map.of() : variables)
                .operationName(operationName)
                .graphQLContext(Map.of("shop", shop))
                .build();
        ExecutionResult result = graphQL.execute(in);
        return result.toSpecification();
    }

    // ---- queries ----

    private static Catalogue shop(DataFetchingEnvironment env) { return env.getGraphQlContext().get("shop"); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> src(DataFetchingEnvironment env) { return (Map<String, Object>) env.getSource(); }

    /**
     * Search here is only a case-insensitive check on the title: every whitespace-separated word
     * must appear somewhere in it. A leading "title:", asterisks and quotes are just removed from
     * each word. Other search syntax of the real storefront API, such as other fields, OR and
     * negation, is not interpreted. So "title:red*" matches any title containing "red", and "-red"
     * only matches titles containing "-red".
     */
    private static boolean matches(Product p, String query) {
        if (query == null || query.isBlank()) return true;
        String title = p.title.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+"))
            if (!title.contains(word.replaceFirst("^title:", "").replace("*", "").replace("\"", ""))) return false;
        return true;
    }

    private Object node(Catalogue shop, String id) {
        String[] g = Catalogue.parseGid(id);
        if (g == null) return null;
        long n = Catalogue.parseLong(g[1]);
        switch (g[0]) {
            case "Product": return product(shop.productsById.get(n));
            case "ProductVariant": return variant(shop.variants.get(n));
            case "Collection":
                return shop.collections.values().stream().filter(c -> c.id() == n).findFirst().map(this::collection).orElse(null);
            case "Checkout": {
                Checkout c = checkouts.get(g[1]);
                return c == null || c.shop != shop ? null : checkout(c);
            }
            case "Order":
                synchronized (orders) {
                    return orders.stream().filter(o -> o.orderNumber() == n && o.shop().equals(shop.domain))
                            .findFirst().map(this::order).orElse(null);
                }
            default: return null;
        }
    }

    /** A slice of items after the cursor, at most first; the cursor is the opaque base64 of the position. */
    private static Map<String, Object> connection(Object items, DataFetchingEnvironment env) {
        List<?> list = (List<?>) items;
        Integer first = env.getArgument("first");
        String after = env.getArgument("after");
        if (first != null && first < 0) throw new GraphQLException("first must not be negative");
        int start = 0;
        if (after != null && !after.isEmpty()) {
            String[] c = decodeCursor(after);
            if (c == null) throw new GraphQLException("Invalid cursor: " + after);
            start = Integer.parseInt(c[1]) + 1;
        }
        start = Math.min(start, list.size());
        int end = first == null ? list.size() : (int) Math.min(list.size(), (long) start + first);
        List<Object> edges = new ArrayList<>();
        for (int i = start; i < end; i++) edges.add(Map.of("cursor", cursor(i), "node", list.get(i)));
        return Map.of("edges", edges, "pageInfo", Map.of("hasNextPage", end < list.size(), "hasPreviousPage", start > 0));
    }

    private static String cursor(int position) {
        return Base64.getEncoder().encodeToString(("position:" + position).getBytes(StandardCharsets.UTF_8));
    }

    private static String[] decodeCursor(String c) {
        try {
            String[] p = new String(Base64.getDecoder().decode(c), StandardCharsets.UTF_8).split(":");
            return p.length == 2 && p[0].equals("position") && p[1].matches("\\d{1,9}") ? p : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Map<String, Object> collection(Collection c) {
        if (c == null) return null;
        Map<String, Object> m = typed("Collection", gid("Collection", c.id()));
        m.put("title", c.title());
        m.put("handle", c.handle());
        m.put("_products", c.products().stream().map(this::product).collect(Collectors.toList()));
        return m;
    }

    private Map<String, Object> product(Product p) {
        if (p == null) return null;
        Map<String, Object> m = typed("Product", gid("Product", p.id));
        m.put("title", p.title);
        m.put("descriptionHtml", p.bodyHtml);
        m.put("handle", p.handle);
        List<Object> options = new ArrayList<>();
        List<Catalogue.Option> opts = p.shownOptions();
        for (int i = 0; i < opts.size(); i++) {
            Map<String, Object> o = typed("ProductOption", gid("ProductOption", p.id * 10 + i + 1));
            o.put("name", opts.get(i).name());
            o.put("values", opts.get(i).values());
            options.add(o);
        }
        m.put("options", options);
        m.put("_images", p.images.stream().map(Storefront::image).collect(Collectors.toList()));
        m.put("_variants", p.variants.stream().map(this::variant).collect(Collectors.toList()));
        return m;
    }

    private static Map<String, Object> image(Image i) {
        if (i == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", gid("ProductImage", i.id()));
        m.put("src", i.src());
        return m;
    }

    private Map<String, Object> variant(Variant v) {
        if (v == null) return null;
        Map<String, Object> m = typed("ProductVariant", gid("ProductVariant", v.id()));
        m.put("title", v.title());
        m.put("price", money(v.price()));
        m.put("compareAtPrice", v.compareAt() == null ? null : money(v.compareAt()));
        m.put("availableForSale", v.available());
        m.put("image", image(v.image()));
        List<Object> selected = new ArrayList<>();
        List<Catalogue.Option> opts = v.product().options;
        if (opts.isEmpty()) selected.add(Map.of("name", "Title", "value", "Default Title"));
        for (int i = 0; i < opts.size(); i++) selected.add(Map.of("name", opts.get(i).name(), "value", v.values().get(i)));
        m.put("selectedOptions", selected);
        return m;
    }

    private Map<String, Object> checkout(Checkout c) {
        Map<String, Object> m = typed("Checkout", c.id());
        m.put("webUrl", c.webUrl());
        // The checkout is always reported as ready, with its totals already final. The real API
        // can answer ready false while it is still calculating, and clients then poll until it
        // turns true.
        m.put("ready", true);
        m.put("subtotalPrice", money(c.subtotal));
        m.put("totalTax", money(c.tax));
        m.put("totalPrice", money(c.total));
        m.put("_token", c.token);
        return m;
    }

    private Map<String, Object> order(StandInServer.Order o) {
        Map<String, Object> m = typed("Order", o.id());
        m.put("processedAt", o.processedAt());
        m.put("orderNumber", o.orderNumber());
        m.put("totalPrice", o.totalPrice());
        return m;
    }

    private static Map<String, Object> typed(String type, String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("__typename", type);
        m.put("id", id);
        return m;
    }

    private static Map<String, Object> userError(String message, Object... field) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("field", List.of(field).stream().map(String::valueOf).collect(Collectors.toList()));
        m.put("message", message);
        return m;
    }

    // ---- mutations ----

    @SuppressWarnings("unchecked")
    private Object checkoutCreate(DataFetchingEnvironment env) {
        Catalogue shop = shop(env);
        Map<String, Object> input = env.getArgument("input");
        List<Map<String, Object>> items = input.get("lineItems") == null ? List.of() : (List<Map<String, Object>>) input.get("lineItems");
        List<Object> errors = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            int qty = ((Number) items.get(i).get("quantity")).intValue();
            Variant v = shop.variantByGid((String) items.get(i).get("variantId"));
            if (v == null) errors.add(userError("Variant does not exist", "input", "lineItems", i, "variantId"));
            else if (qty < 1) errors.add(userError("Quantity must be greater than or equal to 1", "input", "lineItems", i, "quantity"));
            else if (!v.available()) errors.add(userError("Quantity is not available, the item is sold out", "input", "lineItems", i, "quantity"));
            else if (qty > v.stock()) errors.add(userError("Quantity exceeds the available stock of " + v.stock(), "input", "lineItems", i, "quantity"));
            else lines.add(new Line(v, qty));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        if (!errors.isEmpty()) {
            payload.put("checkout", null);
            payload.put("userErrors", errors);
            return payload;
        }
        Checkout c = new Checkout(shop, lines);
        checkouts.put(c.token, c);
        payload.put("checkout", checkout(c));
        payload.put("userErrors", List.of());
        return payload;
    }

    private Object completeWithTokenizedPayment(DataFetchingEnvironment env) {
        Catalogue shop = shop(env);
        String[] g = Catalogue.parseGid(env.getArgument("checkoutId"));
        Map<String, Object> in = env.getArgument("payment");
        Checkout c = g != null && g[0].equals("Checkout") ? checkouts.get(g[1]) : null;
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("checkout", null);
        payload.put("payment", null);
        if (c == null || c.shop != shop) {
            payload.put("userErrors", List.of(userError("Checkout does not exist", "checkoutId")));
            return payload;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal((String) in.get("amount"));
        } catch (NumberFormatException e) {
            payload.put("userErrors", List.of(userError("Amount is not a number", "payment", "amount")));
            return payload;
        }
        if (amount.compareTo(c.total) != 0) {
            payload.put("userErrors", List.of(userError("Amount " + in.get("amount") + " does not match the checkout total "
                    + money(c.total), "payment", "amount")));
            return payload;
        }
        StandInServer.Payment p;
        synchronized (c) {
            String key = (String) in.get("idempotencyKey");
            if (c.order != null && !(c.payment != null && key != null && key.equals(c.payment.idempotencyKey()))) {
                payload.put("userErrors", List.of(userError("Checkout is already completed", "checkoutId")));
                return payload;
            }
            if (c.order == null) complete(c, "tokenized", (String) in.get("type"), (String) in.get("paymentData"),
                    (String) in.get("identifier"), key);
            p = c.payment;
        }
        payload.put("checkout", checkout(c));
        Map<String, Object> pm = typed("Payment", p.id());
        // The payment is ready at once with no error message, because complete() has already made
        // the order inside the same request. The real API processes tokenized payments
        // asynchronously: the first answer can be not ready, and clients poll the payment or
        // checkout until it settles.
        pm.put("ready", true);
        pm.put("errorMessage", null);
        pm.put("amount", p.amount());
        payload.put("payment", pm);
        payload.put("userErrors", List.of());
        return payload;
    }

    /** The stand-in gateway: records the payment (nothing is charged) and creates the checkout's order. Call holding c. */
    StandInServer.Order complete(Checkout c, String via, String type, String token, String identifier, String idempotencyKey) {
        if (c.order != null) return c.order;
        int number = orderNumbers.incrementAndGet();
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        c.payment = new StandInServer.Payment(gid("Payment", number), c.id(), c.webUrl(), money(c.total), c.shop.currency,
                via, type, token, identifier, idempotencyKey, now);
        List<String> lines = c.lines.stream()
                .map(l -> l.quantity() + " x " + l.variant().product().title + " (" + l.variant().title() + ")")
                .collect(Collectors.toList());
        c.order = new StandInServer.Order(gid("Order", number), number, now, money(c.total), c.shop.domain,
                c.id(), c.webUrl(), lines);
        payments.add(c.payment);
        orders.add(c.order);
        return c.order;
    }
}
