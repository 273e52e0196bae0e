// Stand-in server for the services the app calls: the shops, catalogues and pages read from the data files.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One shop's configuration and catalogue, loaded from stubs/data/shops/&lt;domain&gt;/. */
final class Catalogue {
    record Image(long id, String name, String src) {}
    record Option(String name, List<String> values) {}
    record Page(long id, String handle, String title, String author, String bodyHtml) {}
    record Collection(long id, String handle, String title, Image image, List<Product> products) {}

    static final class Product {
        long id;
        String handle, title, bodyHtml, vendor, productType;
        final List<Option> options = new ArrayList<>();
        final List<Image> images = new ArrayList<>();
        final List<Variant> variants = new ArrayList<>();

        /** The options as the APIs answer them: a product without options has one, Title / Default Title. */
        List<Option> shownOptions() {
            return options.isEmpty() ? List.of(new Option("Title", List.of("Default Title"))) : options;
        }
    }

    record Variant(long id, Product product, int position, List<String> values, BigDecimal price,
                   BigDecimal compareAt, int stock, Image image) {
        boolean available() { return stock > 0; }
        String title() { return values.isEmpty() ? "Default Title" : String.join(" / ", values); }
    }

    final String domain, name, currency, country, moneyFormat, storefrontToken, adminKey, adminPassword;
    final BigDecimal taxRate;
    final JsonObject settings;
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<Long, Product> productsById = new LinkedHashMap<>();
    final Map<Long, Variant> variants = new LinkedHashMap<>();
    final Map<String, Collection> collections = new LinkedHashMap<>();
    final Map<Long, Page> pages = new LinkedHashMap<>();

    private Catalogue(File dir) throws IOException {
        domain = dir.getName();
        JsonObject shop = read(new File(dir, "shop.json"));
        name = str(shop, "name");
        currency = str(shop, "currency");
        country = str(shop, "country");
        moneyFormat = str(shop, "money_format");
        storefrontToken = str(shop, "storefront_access_token");
        adminKey = str(shop, "admin_api_key");
        adminPassword = str(shop, "admin_api_password");
        taxRate = new BigDecimal(str(shop, "tax_rate") == null ? "0" : str(shop, "tax_rate"));
        settings = read(new File(dir, "settings.json"));
        String cat = str(shop, "catalogue");
        loadCatalogue(read(new File(dir, cat == null ? "catalogue.json" : cat)));
        checkSettings();
    }

    /** Every directory under dataDir/shops is one shop, named by its domain. */
    static Map<String, Catalogue> loadAll(File dataDir) throws IOException {
        Map<String, Catalogue> shops = new LinkedHashMap<>();
        File[] dirs = new File(dataDir, "shops").listFiles(File::isDirectory);
        if (dirs == null) throw new IOException("no shops directory in " + dataDir);
        for (File d : dirs) shops.put(d.getName().toLowerCase(), new Catalogue(d));
        return shops;
    }

    private void loadCatalogue(JsonObject cat) {
        for (JsonElement e : arr(cat, "products")) addProduct(e.getAsJsonObject());
        Map<String, List<String>> extra = new LinkedHashMap<>();
        for (JsonElement e : arr(cat, "generate")) {
            JsonObject g = e.getAsJsonObject();
            int count = g.get("count").getAsInt();
            long firstId = g.get("first_id").getAsLong();
            BigDecimal price = new BigDecimal(str(g, "price"));
            BigDecimal step = new BigDecimal(g.has("price_step") ? str(g, "price_step") : "0");
            for (int i = 1; i <= count; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", firstId + i - 1);
                for (String k : new String[]{"handle", "title", "body_html", "vendor", "product_type"})
                    if (g.has(k)) p.addProperty(k, String.format(str(g, k), i));
                String img = String.format(str(g, "image"), i);
                JsonArray imgs = new JsonArray();
                imgs.add(img);
                p.add("images", imgs);
                JsonObject v = new JsonObject();
                v.addProperty("price", money(price.add(step.multiply(BigDecimal.valueOf(i - 1)))));
                v.addProperty("stock", g.get("stock").getAsInt());
                v.addProperty("image", img);
                JsonArray vs = new JsonArray();
                vs.add(v);
                p.add("variants", vs);
                Product prod = addProduct(p);
                for (JsonElement c : arr(g, "collections"))
                    extra.computeIfAbsent(c.getAsString(), k -> new ArrayList<>()).add(prod.handle);
            }
        }
        for (JsonElement e : arr(cat, "collections")) {
            JsonObject c = e.getAsJsonObject();
            List<Product> list = new ArrayList<>();
            List<String> handles = new ArrayList<>();
            for (JsonElement h : arr(c, "products")) handles.add(h.getAsString());
            handles.addAll(extra.getOrDefault(str(c, "handle"), List.of()));
            for (String h : handles) {
                Product p = products.get(h);
                if (p == null) throw new IllegalArgumentException("collection " + str(c, "handle") + ": no product " + h);
                list.add(p);
            }
            long id = c.get("id").getAsLong();
            Image img = c.has("image") ? new Image(id, str(c, "image"), imageUrl(str(c, "image"))) : null;
            collections.put(str(c, "handle"), new Collection(id, str(c, "handle"), str(c, "title"), img, List.copyOf(list)));
        }
        for (JsonElement e : arr(cat, "pages")) {
            JsonObject p = e.getAsJsonObject();
            long id = p.get("id").getAsLong();
            pages.put(id, new Page(id, str(p, "handle"), str(p, "title"), str(p, "author"), str(p, "body_html")));
        }
    }

    private Product addProduct(JsonObject o) {
        Product p = new Product();
        p.id = o.get("id").getAsLong();
        p.handle = str(o, "handle");
        p.title = str(o, "title");
        p.bodyHtml = str(o, "body_html") == null ? "" : str(o, "body_html");
        p.vendor = str(o, "vendor");
        p.productType = str(o, "product_type");
        for (JsonElement e : arr(o, "options")) {
            List<String> values = new ArrayList<>();
            for (JsonElement v : arr(e.getAsJsonObject(), "values")) values.add(v.getAsString());
            p.options.add(new Option(str(e.getAsJsonObject(), "name"), List.copyOf(values)));
        }
        int i = 0;
        for (JsonElement e : arr(o, "images")) {
            i++;
            // Image ids are derived from the product id, not assigned by the server as in Shopify:
            // product 7 gets images 751, 752 and so on.
            p.images.add(new Image(p.id * 100 + 50 + i, e.getAsString(), imageUrl(e.getAsString())));
        }
        i = 0;
        for (JsonElement e : arr(o, "variants")) {
            JsonObject v = e.getAsJsonObject();
            i++;
            List<String> values = new ArrayList<>();
            for (JsonElement x : arr(v, "options")) values.add(x.getAsString());
            if (values.size() != p.options.size())
                throw new IllegalArgumentException(p.handle + ": variant " + i + " does not match the options");
            Image img = null;
            if (v.has("image")) img = p.images.stream().filter(m -> m.name().equals(str(v, "image"))).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(p.handle + ": no image " + str(v, "image")));
            // A variant without an id gets the product id times 100 plus its position, so product
            // 7's first variant is 701; Shopify assigns these ids itself.
            long id = v.has("id") ? v.get("id").getAsLong() : p.id * 100 + i;
            Variant var = new Variant(id, p, i, List.copyOf(values), new BigDecimal(str(v, "price")),
                    v.has("compare_at_price") ? new BigDecimal(str(v, "compare_at_price")) : null,
                    v.has("stock") ? v.get("stock").getAsInt() : 0, img);
            p.variants.add(var);
            if (variants.put(id, var) != null) throw new IllegalArgumentException("duplicate variant id " + id);
        }
        if (products.put(p.handle, p) != null || productsById.put(p.id, p) != null)
            throw new IllegalArgumentException("duplicate product " + p.handle);
        return p;
    }

    /** Fails early when the settings point at handles or pages the catalogue does not have. */
    private void checkSettings() {
        List<String> bad = new ArrayList<>();
        for (JsonElement e : arr(settings, "banners")) checkRef(e.getAsJsonObject(), bad);
        for (JsonElement e : arr(settings, "more")) checkRef(e.getAsJsonObject(), bad);
        checkCollections(arr(settings, "collections"), bad);
        if (!bad.isEmpty()) throw new IllegalArgumentException(domain + "/settings.json: unknown " + bad);
    }

    private void checkCollections(JsonArray list, List<String> bad) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("collections") && c.getAsJsonArray("collections").size() > 0) checkCollections(c.getAsJsonArray("collections"), bad);
            else if (!collections.containsKey(str(c, "handle"))) bad.add("collection " + str(c, "handle"));
        }
    }

    private void checkRef(JsonObject o, List<String> bad) {
        String type = str(o, "type"), handle = str(o, "handle"), link = str(o, "link");
        if ("product".equals(type) && !products.containsKey(handle)) bad.add("product " + handle);
        if ("collection".equals(type) && !collections.containsKey(handle)) bad.add("collection " + handle);
        if ("page".equals(type) && (link == null || !pages.containsKey(parseLong(link.replaceAll("\\D+", "")))))
            bad.add("page " + link);
    }

    String imageUrl(String name) { return "https://" + domain + "/images/" + name + ".png"; }

    Variant variantByGid(String id) {
        String[] g = parseGid(id);
        return g != null && g[0].equals("ProductVariant") ? variants.get(parseLong(g[1])) : null;
    }

    // ---- admin REST JSON ----

    JsonObject adminProduct(Product p) {
        // Builds only part of the Admin REST product resource: fields that the Admin API returns,
        // such as tags and timestamps, are absent, and published_scope is always global.
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("handle", p.handle);
        o.addProperty("body_html", p.bodyHtml);
        o.addProperty("vendor", p.vendor);
        o.addProperty("product_type", p.productType);
        o.addProperty("published_scope", "global");
        JsonArray images = new JsonArray();
        for (int i = 0; i < p.images.size(); i++) images.add(adminImage(p, p.images.get(i), i + 1));
        o.add("images", images);
        o.add("image", images.size() > 0 ? images.get(0) : JsonNull.INSTANCE);
        JsonArray options = new JsonArray();
        List<Option> opts = p.shownOptions();
        for (int i = 0; i < opts.size(); i++) {
            JsonObject op = new JsonObject();
            // Option ids are derived as well: product 7 gets 71, 72 and 73.
            op.addProperty("id", p.id * 10 + i + 1);
            op.addProperty("product_id", p.id);
            op.addProperty("name", opts.get(i).name());
            op.addProperty("position", i + 1);
            JsonArray vals = new JsonArray();
            opts.get(i).values().forEach(vals::add);
            op.add("values", vals);
            options.add(op);
        }
        o.add("options", options);
        JsonArray variantsJson = new JsonArray();
        for (Variant v : p.variants) {
            JsonObject vo = new JsonObject();
            vo.addProperty("id", v.id());
            vo.addProperty("product_id", p.id);
            vo.addProperty("title", v.title());
            vo.addProperty("price", money(v.price()));
            vo.addProperty("compare_at_price", v.compareAt() == null ? null : money(v.compareAt()));
            // The SKU is made from handle and position, so handle shirt at position 2 gives
            // SHIRT-2, whereas Shopify returns the SKU the merchant stored.
            vo.addProperty("sku", p.handle.toUpperCase() + "-" + v.position());
            vo.addProperty("position", v.position());
            for (int i = 0; i < 3; i++)
                vo.addProperty("option" + (i + 1), i < v.values().size() ? v.values().get(i) : (i == 0 ? "Default Title" : null));
            vo.addProperty("image_id", v.image() == null ? null : v.image().id());
            vo.addProperty("inventory_quantity", v.stock());
            // inventory_management and requires_shipping are fixed for every variant here, whereas
            // Shopify returns each variant's own setting.
            vo.addProperty("inventory_management", "shopify");
            vo.addProperty("available", v.available());
            vo.addProperty("requires_shipping", true);
            variantsJson.add(vo);
        }
        o.add("variants", variantsJson);
        JsonObject wrap = new JsonObject();
        wrap.add("product", o);
        return wrap;
    }

    private JsonObject adminImage(Product p, Image img, int position) {
        JsonObject io = new JsonObject();
        io.addProperty("id", img.id());
        io.addProperty("product_id", p.id);
        io.addProperty("position", position);
        io.addProperty("src", img.src());
        JsonArray ids = new JsonArray();
        for (Variant v : p.variants) if (v.image() != null && v.image().id() == img.id()) ids.add(v.id());
        io.add("variant_ids", ids);
        return io;
    }

    JsonObject adminPage(Page pg) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pg.id());
        o.addProperty("title", pg.title());
        o.addProperty("handle", pg.handle());
        o.addProperty("body_html", pg.bodyHtml());
        o.addProperty("author", pg.author());
        // Always null here; Shopify returns the page's own template suffix when one is set.
        o.addProperty("template_suffix", (String) null);
        JsonObject wrap = new JsonObject();
        wrap.add("page", o);
        return wrap;
    }

    // ---- helpers ----

    /** Storefront ids: base64 of gid://shopify/&lt;Type&gt;/&lt;key&gt;. */
    static String gid(String type, Object key) {
        return Base64.getEncoder().encodeToString(("gid://shopify/" + type + "/" + key).getBytes(StandardCharsets.UTF_8));
    }

    /** Accepts the base64 form and the plain gid form; answers {type, key} or null. */
    static String[] parseGid(String id) {
        if (id == null) return null;
        String s = id;
        if (!s.startsWith("gid://")) {
            try {
                s = new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (!s.startsWith("gid://shopify/")) return null;
        String[] parts = s.substring("gid://shopify/".length()).split("/", 2);
        return parts.length == 2 ? parts : null;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static JsonObject read(File f) throws IOException {
        return JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
