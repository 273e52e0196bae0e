// Stand-in for the storefront SDK: query builders that write GraphQL text, and response classes read from JSON.
package com.shopify.buy3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Storefront {
    private Storefront() {}

    public interface Def<Q> { void define(Q q); }

    public static QueryRootQuery query(Def<QueryRootQuery> def) {
        QueryRootQuery q = new QueryRootQuery(new StringBuilder("{"));
        def.define(q);
        q.sb.append('}');
        return q;
    }

    public static MutationQuery mutation(Def<MutationQuery> def) {
        MutationQuery q = new MutationQuery(new StringBuilder("mutation{"));
        def.define(q);
        q.sb.append('}');
        return q;
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == 0x7f) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    // ---- query building ----

    abstract static class Sel<Q extends Sel<Q>> {
        final StringBuilder sb;

        Sel(StringBuilder sb, boolean node) {
            this.sb = sb;
            if (node) f("id");
        }

        @SuppressWarnings("unchecked")
        Q f(String name) {
            char last = sb.charAt(sb.length() - 1);
            if (last != '{') sb.append(' ');
            sb.append(name);
            return (Q) this;
        }

        <S> Q f(String name, String args, Function<StringBuilder, S> make, Def<S> def) {
            Q q = f(name);
            if (args != null) sb.append(args);
            sb.append('{');
            def.define(make.apply(sb));
            sb.append('}');
            return q;
        }

        @Override public String toString() { return sb.toString(); }
    }

    static String args(Def<ConnectionArguments> def) {
        ConnectionArguments a = new ConnectionArguments();
        def.define(a);
        return a.sb.length() == 0 ? null : "(" + a.sb + ")";
    }

    public static final class ConnectionArguments {
        final StringBuilder sb = new StringBuilder();

        private ConnectionArguments arg(String name, String value) {
            if (value != null) sb.append(sb.length() > 0 ? "," : "").append(name).append(':').append(value);
            return this;
        }

        public ConnectionArguments first(int n) { return arg("first", String.valueOf(n)); }
        public ConnectionArguments after(String cursor) { return arg("after", cursor == null ? null : quote(cursor)); }
        public ConnectionArguments query(String query) { return arg("query", query == null ? null : quote(query)); }
    }

    public static final class QueryRootQuery extends Sel<QueryRootQuery> {
        QueryRootQuery(StringBuilder sb) { super(sb, false); }
        public QueryRootQuery shop(Def<ShopQuery> d) { return f("shop", null, ShopQuery::new, d); }
        public QueryRootQuery node(ID id, Def<NodeQuery> d) { return f("node", "(id:" + quote(id.toString()) + ")", NodeQuery::new, d); }
    }

    public static final class ShopQuery extends Sel<ShopQuery> {
        ShopQuery(StringBuilder sb) { super(sb, false); }
        public ShopQuery name() { return f("name"); }
        public ShopQuery moneyFormat() { return f("moneyFormat"); }
        public ShopQuery paymentSettings(Def<PaymentSettingsQuery> d) { return f("paymentSettings", null, PaymentSettingsQuery::new, d); }
        public ShopQuery collectionByHandle(String handle, Def<CollectionQuery> d) { return f("collectionByHandle", "(handle:" + quote(handle) + ")", CollectionQuery::new, d); }
        public ShopQuery productByHandle(String handle, Def<ProductQuery> d) { return f("productByHandle", "(handle:" + quote(handle) + ")", ProductQuery::new, d); }
        public ShopQuery products(Def<ConnectionArguments> a, Def<ProductConnectionQuery> d) { return f("products", args(a), ProductConnectionQuery::new, d); }
    }

    public static final class PaymentSettingsQuery extends Sel<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder sb) { super(sb, false); }
        public PaymentSettingsQuery currencyCode() { return f("currencyCode"); }
        public PaymentSettingsQuery countryCode() { return f("countryCode"); }
    }

    public static final class CollectionQuery extends Sel<CollectionQuery> {
        CollectionQuery(StringBuilder sb) { super(sb, true); }
        public CollectionQuery title() { return f("title"); }
        public CollectionQuery handle() { return f("handle"); }
        public CollectionQuery products(Def<ConnectionArguments> a, Def<ProductConnectionQuery> d) { return f("products", args(a), ProductConnectionQuery::new, d); }
    }

    public static final class ProductConnectionQuery extends Sel<ProductConnectionQuery> {
        ProductConnectionQuery(StringBuilder sb) { super(sb, false); }
        public ProductConnectionQuery pageInfo(Def<PageInfoQuery> d) { return f("pageInfo", null, PageInfoQuery::new, d); }
        public ProductConnectionQuery edges(Def<ProductEdgeQuery> d) { return f("edges", null, ProductEdgeQuery::new, d); }
    }

    public static final class PageInfoQuery extends Sel<PageInfoQuery> {
        PageInfoQuery(StringBuilder sb) { super(sb, false); }
        public PageInfoQuery hasNextPage() { return f("hasNextPage"); }
    }

    public static final class ProductEdgeQuery extends Sel<ProductEdgeQuery> {
        ProductEdgeQuery(StringBuilder sb) { super(sb, false); }
        public ProductEdgeQuery cursor() { return f("cursor"); }
        public ProductEdgeQuery node(Def<ProductQuery> d) { return f("node", null, ProductQuery::new, d); }
    }

    public static final class ProductQuery extends Sel<ProductQuery> {
        ProductQuery(StringBuilder sb) { super(sb, true); }
        public ProductQuery title() { return f("title"); }
        public ProductQuery descriptionHtml() { return f("descriptionHtml"); }
        public ProductQuery handle() { return f("handle"); }
        public ProductQuery options(Def<ProductOptionQuery> d) { return f("options", null, ProductOptionQuery::new, d); }
        public ProductQuery images(Def<ConnectionArguments> a, Def<ImageConnectionQuery> d) { return f("images", args(a), ImageConnectionQuery::new, d); }
        public ProductQuery variants(Def<ConnectionArguments> a, Def<ProductVariantConnectionQuery> d) { return f("variants", args(a), ProductVariantConnectionQuery::new, d); }
    }

    public static final class ProductOptionQuery extends Sel<ProductOptionQuery> {
        ProductOptionQuery(StringBuilder sb) { super(sb, true); }
        public ProductOptionQuery name() { return f("name"); }
        public ProductOptionQuery values() { return f("values"); }
    }

    public static final class ImageConnectionQuery extends Sel<ImageConnectionQuery> {
        ImageConnectionQuery(StringBuilder sb) { super(sb, false); }
        public ImageConnectionQuery edges(Def<ImageEdgeQuery> d) { return f("edges", null, ImageEdgeQuery::new, d); }
    }

    public static final class ImageEdgeQuery extends Sel<ImageEdgeQuery> {
        ImageEdgeQuery(StringBuilder sb) { super(sb, false); }
        public ImageEdgeQuery node(Def<ImageQuery> d) { return f("node", null, ImageQuery::new, d); }
    }

    public static final class ImageQuery extends Sel<ImageQuery> {
        ImageQuery(StringBuilder sb) { super(sb, false); }
        public ImageQuery id() { return f("id"); }
        public ImageQuery src() { return f("src"); }
    }

    public static final class ProductVariantConnectionQuery extends Sel<ProductVariantConnectionQuery> {
        ProductVariantConnectionQuery(StringBuilder sb) { super(sb, false); }
        public ProductVariantConnectionQuery edges(Def<ProductVariantEdgeQuery> d) { return f("edges", null, ProductVariantEdgeQuery::new, d); }
    }

    public static final class ProductVariantEdgeQuery extends Sel<ProductVariantEdgeQuery> {
        ProductVariantEdgeQuery(StringBuilder sb) { super(sb, false); }
        public ProductVariantEdgeQuery node(Def<ProductVariantQuery> d) { return f("node", null, ProductVariantQuery::new, d); }
    }

    public static final class ProductVariantQuery extends Sel<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder sb) { super(sb, true); }
        public ProductVariantQuery title() { return f("title"); }
        public ProductVariantQuery price() { return f("price"); }
        public ProductVariantQuery compareAtPrice() { return f("compareAtPrice"); }
        public ProductVariantQuery availableForSale() { return f("availableForSale"); }
        public ProductVariantQuery image(Def<ImageQuery> d) { return f("image", null, ImageQuery::new, d); }
        public ProductVariantQuery selectedOptions(Def<SelectedOptionQuery> d) { return f("selectedOptions", null, SelectedOptionQuery::new, d); }
    }

    public static final class SelectedOptionQuery extends Sel<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder sb) { super(sb, false); }
        public SelectedOptionQuery value() { return f("value"); }
    }

    public static final class NodeQuery extends Sel<NodeQuery> {
        NodeQuery(StringBuilder sb) {
            super(sb, false);
            f("__typename").f("id");
        }
        public NodeQuery onCheckout(Def<CheckoutQuery> d) { return f("... on Checkout", null, CheckoutQuery::new, d); }
    }

    public static final class CheckoutQuery extends Sel<CheckoutQuery> {
        CheckoutQuery(StringBuilder sb) { super(sb, true); }
        public CheckoutQuery webUrl() { return f("webUrl"); }
        public CheckoutQuery ready() { return f("ready"); }
        public CheckoutQuery subtotalPrice() { return f("subtotalPrice"); }
        public CheckoutQuery totalPrice() { return f("totalPrice"); }
        public CheckoutQuery totalTax() { return f("totalTax"); }
        public CheckoutQuery order(Def<OrderQuery> d) { return f("order", null, OrderQuery::new, d); }
    }

    public static final class OrderQuery extends Sel<OrderQuery> {
        OrderQuery(StringBuilder sb) { super(sb, true); }
        public OrderQuery processedAt() { return f("processedAt"); }
        public OrderQuery orderNumber() { return f("orderNumber"); }
        public OrderQuery totalPrice() { return f("totalPrice"); }
    }

    public static final class MutationQuery extends Sel<MutationQuery> {
        MutationQuery(StringBuilder sb) { super(sb, false); }
        public MutationQuery checkoutCreate(CheckoutCreateInput input, Def<CheckoutCreatePayloadQuery> d) {
            return f("checkoutCreate", "(input:" + input.gql() + ")", CheckoutCreatePayloadQuery::new, d);
        }
        public MutationQuery checkoutCompleteWithTokenizedPayment(ID checkoutId, TokenizedPaymentInput payment,
                                                                  Def<CheckoutCompleteWithTokenizedPaymentPayloadQuery> d) {
            return f("checkoutCompleteWithTokenizedPayment", "(checkoutId:" + quote(checkoutId.toString()) + ",payment:" + payment.gql() + ")",
                    CheckoutCompleteWithTokenizedPaymentPayloadQuery::new, d);
        }
    }

    public static final class CheckoutCreatePayloadQuery extends Sel<CheckoutCreatePayloadQuery> {
        CheckoutCreatePayloadQuery(StringBuilder sb) { super(sb, false); }
        public CheckoutCreatePayloadQuery checkout(Def<CheckoutQuery> d) { return f("checkout", null, CheckoutQuery::new, d); }
        public CheckoutCreatePayloadQuery userErrors(Def<UserErrorQuery> d) { return f("userErrors", null, UserErrorQuery::new, d); }
    }

    public static final class CheckoutCompleteWithTokenizedPaymentPayloadQuery extends Sel<CheckoutCompleteWithTokenizedPaymentPayloadQuery> {
        CheckoutCompleteWithTokenizedPaymentPayloadQuery(StringBuilder sb) { super(sb, false); }
        public CheckoutCompleteWithTokenizedPaymentPayloadQuery checkout(Def<CheckoutQuery> d) { return f("checkout", null, CheckoutQuery::new, d); }
        public CheckoutCompleteWithTokenizedPaymentPayloadQuery payment(Def<PaymentQuery> d) { return f("payment", null, PaymentQuery::new, d); }
        public CheckoutCompleteWithTokenizedPaymentPayloadQuery userErrors(Def<UserErrorQuery> d) { return f("userErrors", null, UserErrorQuery::new, d); }
    }

    public static final class UserErrorQuery extends Sel<UserErrorQuery> {
        UserErrorQuery(StringBuilder sb) { super(sb, false); }
        public UserErrorQuery field() { return f("field"); }
        public UserErrorQuery message() { return f("message"); }
    }

    public static final class PaymentQuery extends Sel<PaymentQuery> {
        PaymentQuery(StringBuilder sb) { super(sb, true); }
        public PaymentQuery ready() { return f("ready"); }
        public PaymentQuery errorMessage() { return f("errorMessage"); }
    }

    // ---- input objects ----

    static final class Fields {
        final StringBuilder sb = new StringBuilder("{");
        Fields put(String name, String gqlValue) {
            if (gqlValue != null) sb.append(sb.length() > 1 ? "," : "").append(name).append(':').append(gqlValue);
            return this;
        }
        @Override public String toString() { return sb + "}"; }
    }

    public static class CheckoutLineItemInput {
        private final int quantity;
        private final ID variantId;

        public CheckoutLineItemInput(int quantity, ID variantId) {
            this.quantity = quantity;
            this.variantId = variantId;
        }

        String gql() { return new Fields().put("quantity", String.valueOf(quantity)).put("variantId", variantId == null ? null : quote(variantId.toString())).toString(); }
    }

    public static class CheckoutCreateInput {
        private List<CheckoutLineItemInput> lineItems;

        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> lineItems) {
            this.lineItems = lineItems;
            return this;
        }

        String gql() {
            if (lineItems == null) return "{}";
            StringBuilder items = new StringBuilder("[");
            for (CheckoutLineItemInput i : lineItems) items.append(items.length() > 1 ? "," : "").append(i.gql());
            return new Fields().put("lineItems", items.append(']').toString()).toString();
        }
    }

    /**
     * This stub has no fields or setters and always writes an empty input object, so no billing
     * address details reach the mutation, whereas the SDK's MailingAddressInput carries address
     * fields such as city and country.
     */
    public static class MailingAddressInput {
        String gql() { return "{}"; }
    }

    public static class TokenizedPaymentInput {
        private final BigDecimal amount;
        private final String idempotencyKey, paymentData, type;
        private final MailingAddressInput billingAddress;
        private String identifier;

        public TokenizedPaymentInput(BigDecimal amount, String idempotencyKey, MailingAddressInput billingAddress, String paymentData, String type) {
            this.amount = amount;
            this.idempotencyKey = idempotencyKey;
            this.billingAddress = billingAddress;
            this.paymentData = paymentData;
            this.type = type;
        }

        public TokenizedPaymentInput setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        String gql() {
            return new Fields().put("amount", amount == null ? null : quote(amount.toPlainString()))
                    .put("idempotencyKey", idempotencyKey == null ? null : quote(idempotencyKey))
                    .put("billingAddress", billingAddress == null ? null : billingAddress.gql())
                    .put("paymentData", paymentData == null ? null : quote(paymentData))
                    .put("type", type == null ? null : quote(type))
                    .put("identifier", identifier == null ? null : quote(identifier)).toString();
        }
    }

    // ---- responses: each reads its JSON object on demand; a field absent or null reads as null ----

    abstract static class Obj {
        /**
         * Unlike the SDK's generated response classes, which read every field when constructed,
         * this stub keeps the raw object. A wrongly typed value therefore only fails, with a Gson
         * exception, when its getter is called, after GraphCall's parse step has already returned
         * the response.
         */
        final JsonObject json;

        Obj(JsonObject json) { this.json = json; }

        JsonElement get(String k) {
            JsonElement e = json.get(k);
            return e == null || e.isJsonNull() ? null : e;
        }
        String str(String k) { JsonElement e = get(k); return e == null ? null : e.getAsString(); }
        Boolean bool(String k) { JsonElement e = get(k); return e == null ? null : e.getAsBoolean(); }
        Integer integer(String k) { JsonElement e = get(k); return e == null ? null : e.getAsInt(); }
        BigDecimal dec(String k) { String s = str(k); return s == null ? null : new BigDecimal(s); }
        ID id(String k) { String s = str(k); return s == null ? null : new ID(s); }
        <T> T obj(String k, Function<JsonObject, T> f) { JsonElement e = get(k); return e == null ? null : f.apply(e.getAsJsonObject()); }
        <T> List<T> list(String k, Function<JsonElement, T> f) {
            JsonElement e = get(k);
            if (e == null) return null;
            List<T> out = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonNull() ? null : f.apply(x));
            return out;
        }
        <T> List<T> objs(String k, Function<JsonObject, T> f) { return list(k, x -> f.apply(x.getAsJsonObject())); }
        List<String> strs(String k) { return list(k, JsonElement::getAsString); }
    }

    public interface Node { ID getId(); }

    abstract static class NodeObj extends Obj implements Node {
        NodeObj(JsonObject json) { super(json); }
        @Override public ID getId() { return id("id"); }
    }

    public static final class UnknownNode extends NodeObj {
        public UnknownNode(JsonObject json) { super(json); }
    }

    public static final class QueryRoot extends Obj {
        public QueryRoot(JsonObject json) { super(json); }
        public Shop getShop() { return obj("shop", Shop::new); }
        public Node getNode() {
            return obj("node", o -> {
                JsonElement t = o.get("__typename");
                switch (t == null || t.isJsonNull() ? "" : t.getAsString()) {
                    case "Checkout": return new Checkout(o);
                    case "Order": return new Order(o);
                    case "Payment": return new Payment(o);
                    case "Product": return new Product(o);
                    case "ProductVariant": return new ProductVariant(o);
                    case "ProductOption": return new ProductOption(o);
                    case "Collection": return new Collection(o);
                    default: return new UnknownNode(o);
                }
            });
        }
    }

    public static final class Shop extends Obj {
        public Shop(JsonObject json) { super(json); }
        public String getName() { return str("name"); }
        public String getMoneyFormat() { return str("moneyFormat"); }
        public PaymentSettings getPaymentSettings() { return obj("paymentSettings", PaymentSettings::new); }
        public Collection getCollectionByHandle() { return obj("collectionByHandle", Collection::new); }
        public Product getProductByHandle() { return obj("productByHandle", Product::new); }
        public ProductConnection getProducts() { return obj("products", ProductConnection::new); }
    }

    /**
     * Only a few codes are listed here, while the SDK's generated enum names every currency the
     * API can return. Through code(), any currency missing from this list reads as UNKNOWN_VALUE.
     */
    public enum CurrencyCode { USD, EUR, GBP, CAD, AUD, CHF, SEK, JPY, UNKNOWN_VALUE }

    /**
     * Only a few countries are listed here, while the SDK's generated enum names every country the
     * API can return. Through code(), any country missing from this list reads as UNKNOWN_VALUE.
     */
    public enum CountryCode { US, CA, GB, DE, FR, IT, ES, NL, AU, CH, SE, JP, UNKNOWN_VALUE }

    /** The constant of that name; UNKNOWN_VALUE for a name the enum lacks, null for null. */
    static <E extends Enum<E>> E code(Class<E> type, String s) {
        if (s == null) return null;
        try {
            return Enum.valueOf(type, s);
        } catch (IllegalArgumentException e) {
            return Enum.valueOf(type, "UNKNOWN_VALUE");
        }
    }

    public static final class PaymentSettings extends Obj {
        public PaymentSettings(JsonObject json) { super(json); }
        public CurrencyCode getCurrencyCode() { return code(CurrencyCode.class, str("currencyCode")); }
        public CountryCode getCountryCode() { return code(CountryCode.class, str("countryCode")); }
    }

    public static final class Collection extends NodeObj {
        public Collection(JsonObject json) { super(json); }
        public String getTitle() { return str("title"); }
        public String getHandle() { return str("handle"); }
        public ProductConnection getProducts() { return obj("products", ProductConnection::new); }
    }

    public static final class ProductConnection extends Obj {
        public ProductConnection(JsonObject json) { super(json); }
        public List<ProductEdge> getEdges() { return objs("edges", ProductEdge::new); }
        public PageInfo getPageInfo() { return obj("pageInfo", PageInfo::new); }
    }

    public static final class PageInfo extends Obj {
        public PageInfo(JsonObject json) { super(json); }
        public Boolean getHasNextPage() { return bool("hasNextPage"); }
    }

    public static final class ProductEdge extends Obj {
        public ProductEdge(JsonObject json) { super(json); }
        public String getCursor() { return str("cursor"); }
        public Product getNode() { return obj("node", Product::new); }
    }

    public static final class Product extends NodeObj {
        public Product(JsonObject json) { super(json); }
        public String getTitle() { return str("title"); }
        public String getDescriptionHtml() { return str("descriptionHtml"); }
        public String getHandle() { return str("handle"); }
        public List<ProductOption> getOptions() { return objs("options", ProductOption::new); }
        public ImageConnection getImages() { return obj("images", ImageConnection::new); }
        public ProductVariantConnection getVariants() { return obj("variants", ProductVariantConnection::new); }
    }

    public static final class ProductOption extends NodeObj {
        public ProductOption(JsonObject json) { super(json); }
        public String getName() { return str("name"); }
        public List<String> getValues() { return strs("values"); }
    }

    public static final class ImageConnection extends Obj {
        public ImageConnection(JsonObject json) { super(json); }
        public List<ImageEdge> getEdges() { return objs("edges", ImageEdge::new); }
    }

    public static final class ImageEdge extends Obj {
        public ImageEdge(JsonObject json) { super(json); }
        public Image getNode() { return obj("node", Image::new); }
    }

    public static final class Image extends Obj {
        public Image(JsonObject json) { super(json); }
        public ID getId() { return id("id"); }
        public String getSrc() { return str("src"); }
    }

    public static final class ProductVariantConnection extends Obj {
        public ProductVariantConnection(JsonObject json) { super(json); }
        public List<ProductVariantEdge> getEdges() { return objs("edges", ProductVariantEdge::new); }
    }

    public static final class ProductVariantEdge extends Obj {
        public ProductVariantEdge(JsonObject json) { super(json); }
        public ProductVariant getNode() { return obj("node", ProductVariant::new); }
    }

    public static final class ProductVariant extends NodeObj {
        public ProductVariant(JsonObject json) { super(json); }
        public String getTitle() { return str("title"); }
        public BigDecimal getPrice() { return dec("price"); }
        public BigDecimal getCompareAtPrice() { return dec("compareAtPrice"); }
        public Boolean getAvailableForSale() { return bool("availableForSale"); }
        public Image getImage() { return obj("image", Image::new); }
        public List<SelectedOption> getSelectedOptions() { return objs("selectedOptions", SelectedOption::new); }
    }

    public static final class SelectedOption extends Obj {
        public SelectedOption(JsonObject json) { super(json); }
        public String getName() { return str("name"); }
        public String getValue() { return str("value"); }
    }

    public static final class Mutation extends Obj {
        public Mutation(JsonObject json) { super(json); }
        public CheckoutCreatePayload getCheckoutCreate() { return obj("checkoutCreate", CheckoutCreatePayload::new); }
        public CheckoutCompleteWithTokenizedPaymentPayload getCheckoutCompleteWithTokenizedPayment() {
            return obj("checkoutCompleteWithTokenizedPayment", CheckoutCompleteWithTokenizedPaymentPayload::new);
        }
    }

    public static final class CheckoutCreatePayload extends Obj {
        public CheckoutCreatePayload(JsonObject json) { super(json); }
        public Checkout getCheckout() { return obj("checkout", Checkout::new); }
        public List<UserError> getUserErrors() { return objs("userErrors", UserError::new); }
    }

    public static final class CheckoutCompleteWithTokenizedPaymentPayload extends Obj {
        public CheckoutCompleteWithTokenizedPaymentPayload(JsonObject json) { super(json); }
        public Checkout getCheckout() { return obj("checkout", Checkout::new); }
        public Payment getPayment() { return obj("payment", Payment::new); }
        public List<UserError> getUserErrors() { return objs("userErrors", UserError::new); }
    }

    public static final class Checkout extends NodeObj {
        public Checkout(JsonObject json) { super(json); }
        public String getWebUrl() { return str("webUrl"); }
        public Boolean getReady() { return bool("ready"); }
        public BigDecimal getSubtotalPrice() { return dec("subtotalPrice"); }
        public BigDecimal getTotalPrice() { return dec("totalPrice"); }
        public BigDecimal getTotalTax() { return dec("totalTax"); }
        public Order getOrder() { return obj("order", Order::new); }
    }

    public static final class Order extends NodeObj {
        public Order(JsonObject json) { super(json); }
        public String getProcessedAt() { return str("processedAt"); }
        public Integer getOrderNumber() { return integer("orderNumber"); }
        public BigDecimal getTotalPrice() { return dec("totalPrice"); }
    }

    public static final class Payment extends NodeObj {
        public Payment(JsonObject json) { super(json); }
        public Boolean getReady() { return bool("ready"); }
        public String getErrorMessage() { return str("errorMessage"); }
    }

    public static final class UserError extends Obj {
        public UserError(JsonObject json) { super(json); }
        public List<String> getField() { return strs("field"); }
        public String getMessage() { return str("message"); }
    }
}
