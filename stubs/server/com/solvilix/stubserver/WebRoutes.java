package com.solvilix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.stubserver.StubServer.Page;
import com.solvilix.stubserver.StubServer.Redirect;
import com.solvilix.stubserver.StubServer.Refusal;
import com.solvilix.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the site pages the app opens in its web page (biz.web.SolvilixWebPageActivity) and
 * the endpoints behind sharing, tracking links and uploads from a page:
 * - GET  /web/pages/{slug}/  an HTML page from seed.json's "web_pages" (title, meta description,
 *   share_url, share_channels, and its links), which the page's JS bridge reads for the share menu
 * - GET  /track/{code}/  a tracking link from "track_links": counts the visit and redirects (302)
 *   to its target; the app follows it and opens where it lands
 * - GET  api/v1/track/share_urls/?code&share_url&object_id  the per-channel links of a share, each
 *   tagged with its channel and the code
 * - POST api/v1/sns/share/callback/ (share_url)  records a finished share (needs a session)
 * - GET  api/v1/media/token/?code&object_id&ext  an upload ticket for the object store (needs a
 *   session): STS credentials, endpoint (this server, named "localhost": the OSS SDK addresses a
 *   named endpoint that is not Aliyun's as a custom domain, PUT {endpoint}/{key}), bucket, key
 *   ("media/..."), and the callback
 * - PUT  /media/{key}  the object store stand-in: takes only keys a ticket was handed out for,
 *   keeps the object (its bytes and type) and, when the ticket's callback came along
 *   (x-oss-callback), answers with the app server's callback answer {"data": {"url": ...}}, as the
 *   store passes it on
 * - GET  /media/{key}  what was uploaded, as it was sent (its bytes under its content type); the
 *   bucket's own host (solvilix-media.localhost, as the app builds a picture's address) is this
 *   machine through the test runs' hosts file (stubs/server/hosts)
 * - GET  api/v1/web/stats/  what was counted: visits per tracking code, shares, uploads
 */
class WebRoutes {

    static final String BUCKET = "solvilix-media";

    static class WebPage {
        String title;
        String description;
        String shareUrl;
        String shareChannels;
        List<Map<String, String>> links = new ArrayList<Map<String, String>>();
    }

    static class Share {
        int userId;
        String shareUrl;
    }

    static class Upload {
        int userId;
        String key;
        long size;
        String contentType;
        transient byte[] bytes;
    }

    static class Web {
        final Map<String, WebPage> pages = new LinkedHashMap<String, WebPage>();
        final Map<String, String> trackLinks = new LinkedHashMap<String, String>();
        final Map<String, Integer> visits = new LinkedHashMap<String, Integer>();
        final List<Share> shares = new ArrayList<Share>();
        /** Tickets handed out, by object key: the user they were for. */
        final Map<String, Integer> tickets = new LinkedHashMap<String, Integer>();
        final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();

        Web(JsonObject seed) {
            if (seed.has("web_pages")) {
                for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("web_pages").entrySet()) {
                    pages.put(e.getKey(), StubServer.GSON.fromJson(e.getValue(), WebPage.class));
                }
            }
            if (seed.has("track_links")) {
                for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("track_links").entrySet()) {
                    trackLinks.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }

    static void register(StubServer server) {
        final Web web = new Web(server.store.seed);

        server.route("GET", "/web/pages/([\\w-]+)/", request -> {
            WebPage page;
            synchronized (web) {
                page = web.pages.get(request.group(1));
            }
            if (page == null) {
                throw new Refusal(404, 404, "no such page");
            }
            return new Page("text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
        });

        server.route("GET", "/track/(\\w+)/", request -> {
            String code = request.group(1);
            String target;
            synchronized (web) {
                target = web.trackLinks.get(code);
                if (target != null) {
                    Integer n = web.visits.get(code);
                    web.visits.put(code, n == null ? 1 : n + 1);
                }
            }
            if (target == null) {
                throw new Refusal(404, 404, "no such link");
            }
            return new Redirect(target);
        });

        server.route("GET", "/api/v1/track/share_urls/", request -> {
            String code = request.param("code");
            String shareUrl = request.param("share_url");
            if (isEmpty(code) || isEmpty(shareUrl)) {
                throw new Refusal("缺少分享参数");
            }
            String sep = shareUrl.contains("?") ? "&" : "?";
            String tag = "code=" + code + "&object_id=" + String.valueOf(request.param("object_id"));
            Map<String, Object> urls = new LinkedHashMap<String, Object>();
            urls.put("wechat", shareUrl + sep + "channel=wechat&" + tag);
            urls.put("weibo", shareUrl + sep + "channel=weibo&" + tag);
            urls.put("qzone", shareUrl + sep + "channel=qzone&" + tag);
            urls.put("solvilix", shareUrl);
            return urls;
        });

        server.route("POST", "/api/v1/sns/share/callback/", request -> {
            Store.User user = request.user();
            String shareUrl = request.param("share_url");
            if (isEmpty(shareUrl)) {
                throw new Refusal("缺少分享链接");
            }
            Share share = new Share();
            share.userId = user.userId;
            share.shareUrl = shareUrl;
            synchronized (web) {
                web.shares.add(share);
            }
            return new JsonObject();
        });

        server.route("GET", "/api/v1/media/token/", request -> {
            Store.User user = request.user();
            String code = request.param("code");
            if (isEmpty(code)) {
                throw new Refusal("缺少上传参数");
            }
            String ext = isEmpty(request.param("ext")) ? "jpg" : request.param("ext");
            String objectId = isEmpty(request.param("object_id")) ? "0" : request.param("object_id");
            String key = "media/" + code + "/" + objectId + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
            synchronized (web) {
                web.tickets.put(key, user.userId);
            }
            String base = request.server.baseUrl();
            Map<String, Object> token = new LinkedHashMap<String, Object>();
            token.put("access_key_id", "STS.stub-" + user.userId);
            token.put("access_key_secret", UUID.randomUUID().toString());
            token.put("security_token", UUID.randomUUID().toString());
            token.put("expiration", "2099-01-01T00:00:00Z");
            token.put("endpoint", "http://localhost:" + request.server.port());
            token.put("bucket_name", BUCKET);
            token.put("key", key);
            token.put("callback_url", base + "api/v1/media/callback/");
            token.put("callback_body", "bucket=${bucket}&object=${object}&size=${size}&mime_type=${mimeType}");
            return token;
        });

        server.route("PUT", "/(media/.+)", request -> {
            String key = request.group(1);
            Integer userId;
            synchronized (web) {
                userId = web.tickets.remove(key);
            }
            if (userId == null) {
                throw new Refusal(403, 403, "no upload ticket for " + key);
            }
            Upload upload = new Upload();
            upload.userId = userId;
            upload.key = key;
            upload.bytes = request.rawBody();
            upload.size = upload.bytes.length;
            upload.contentType = request.exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (web) {
                web.uploads.put(key, upload);
            }
            request.exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(key.hashCode()) + "\"");
            request.exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            String callback = request.exchange.getRequestHeaders().getFirst("x-oss-callback");
            if (callback == null) {
                return new Page("application/octet-stream", new byte[0]);
            }
            // The store would post the callback body to the callback URL; the app server's answer
            // is the file's URL, which the store hands back as the upload's answer.
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("url", request.server.baseUrl() + key);
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("data", data);
            return new Page("application/json", StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        });

        // The community's pictures (/media/N.jpg, CommunityUploadRoutes) are not the store's.
        server.route("GET", "/(media/(?!\\d+\\.jpg$).+)", request -> {
            Upload upload;
            synchronized (web) {
                upload = web.uploads.get(request.group(1));
            }
            if (upload == null) {
                throw new Refusal(404, 404, "no such file");
            }
            return new Page(upload.contentType == null ? "application/octet-stream" : upload.contentType, upload.bytes);
        });

        server.route("GET", "/api/v1/web/stats/", request -> {
            Map<String, Object> stats = new LinkedHashMap<String, Object>();
            synchronized (web) {
                stats.put("visits", new LinkedHashMap<String, Integer>(web.visits));
                stats.put("shares", new ArrayList<Share>(web.shares));
                stats.put("uploads", new ArrayList<Upload>(web.uploads.values()));
            }
            return stats;
        });
    }

    private static String html(WebPage page) {
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n");
        b.append("<title>").append(esc(page.title)).append("</title>\n");
        meta(b, "description", page.description);
        meta(b, "share_url", page.shareUrl);
        meta(b, "share_channels", page.shareChannels);
        b.append("</head><body>\n<h1>").append(esc(page.title)).append("</h1>\n");
        b.append("<p>").append(esc(page.description)).append("</p>\n<ul>\n");
        for (Map<String, String> link : page.links) {
            b.append("<li><a href=\"").append(esc(link.get("href"))).append("\">")
                    .append(esc(link.get("text"))).append("</a></li>\n");
        }
        b.append("</ul>\n</body></html>\n");
        return b.toString();
    }

    private static void meta(StringBuilder b, String name, String content) {
        if (content != null) {
            b.append("<meta name=\"").append(name).append("\" content=\"").append(esc(content)).append("\">\n");
        }
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
