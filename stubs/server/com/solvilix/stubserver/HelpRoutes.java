package com.solvilix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Refusal;

/**
 * Stand-in for the backend's help centre (the app's HelpApi, api/v1/help/), read by the feedback
 * hub's FAQ and help tabs and the help article page:
 * - GET api/v1/help/category/        the categories, each with its articles (no article bodies)
 * - GET api/v1/help/faq/             the questions, {title, content (Markdown), target_article}
 * - GET api/v1/help/article/{slug}   one article, {id, category_id, slug, is_in_use,
 *   content: {summary, title, content, content_html}}; an unknown slug is refused
 * Seeded from seed.json's "help" ({"categories": [...], "faqs": [...]}).
 */
class HelpRoutes {

    static void register(StubServer server) {
        JsonObject help = server.store.seed.has("help") ? server.store.seed.getAsJsonObject("help") : new JsonObject();
        final JsonArray categories = help.has("categories") ? help.getAsJsonArray("categories") : new JsonArray();
        final JsonArray faqs = help.has("faqs") ? help.getAsJsonArray("faqs") : new JsonArray();

        server.route("GET", "/api/v1/help/category/", request -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : categories) {
                JsonObject c = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("id", c.get("id"));
                out.add("name", c.get("name"));
                out.add("slug", c.get("slug"));
                JsonArray articles = new JsonArray();
                for (JsonElement a : c.getAsJsonArray("articles")) {
                    JsonObject article = a.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "slug", "title", "is_in_use", "category_id"}) {
                        row.add(key, article.get(key));
                    }
                    articles.add(row);
                }
                out.add("articles", articles);
                list.add(out);
            }
            return list;
        });

        server.route("GET", "/api/v1/help/faq/", request -> faqs);

        server.route("GET", "/api/v1/help/article/([^/]+)/?", request -> {
            String slug = request.group(1);
            for (JsonElement e : categories) {
                for (JsonElement a : e.getAsJsonObject().getAsJsonArray("articles")) {
                    JsonObject article = a.getAsJsonObject();
                    if (slug.equals(article.get("slug").getAsString())) {
                        JsonObject content = new JsonObject();
                        content.add("summary", article.get("summary"));
                        content.add("title", article.get("title"));
                        content.add("content", article.get("content_html"));
                        content.add("content_html", article.get("content_html"));
                        JsonObject detail = new JsonObject();
                        for (String key : new String[]{"id", "category_id", "slug", "is_in_use"}) {
                            detail.add(key, article.get(key));
                        }
                        detail.add("content", content);
                        return detail;
                    }
                }
            }
            throw new Refusal("文章不存在");
        });
    }
}
