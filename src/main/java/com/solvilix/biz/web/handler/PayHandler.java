/*
 * Turns a pay scheme URL into a payment dialog. The query is decoded, split into key/value pairs
 * in a JsonObject, and, if name and amount are both present, shown in a PaymentDialog whose
 * observable emits that whole object.
 */
package com.solvilix.biz.web.handler;

import com.google.gson.JsonObject;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.toast.ToastUtils;
import com.solvilix.biz.payment.PaymentDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import rx.Observable;

public class PayHandler extends UrlHandler {

    private final Pattern pattern = Pattern.compile("solvilix.native.app://pay/\\?(.+)");

    @Override
    public boolean handle(SnapshotFeedbackActivity activity, String url) {
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            // handle returns true whenever the pattern matches, even if pay then returns early.
            pay(activity, matcher.group(1));
            return true;
        } else {
            return false;
        }
    }

    private void pay(SnapshotFeedbackActivity activity, String rawParams) {
        String paramsString;

        try {
            // The whole query is decoded once as UTF-8 before splitting. If the encoding is
            // reported as unsupported, its message is toasted and nothing else happens.
            paramsString = URLDecoder.decode(rawParams, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ToastUtils.show(e.getMessage());
            return;
        }

        // key1=value1&key2=value2
        final JsonObject params = new JsonObject();
        // StringUtils.split drops empty tokens, so "a=1&&b=2" yields two pairs.
        String[] keyVals = StringUtils.split(paramsString, "&");

        // key1 = value1
        String[] kvPair;

        for (String kv : keyVals) {
            kvPair = StringUtils.split(kv, "=");
            // Only entries that split into exactly two parts are kept. "a=b=c" gives three parts
            // and "a=" gives one, so both are skipped. A repeated key keeps its last value,
            // because addProperty replaces the earlier one.
            if (kvPair != null && kvPair.length == 2) {
                params.addProperty(kvPair[0], kvPair[1]);
            }
        }
        // If name or amount is missing, the method returns without showing anything.
        if (!params.has("name") || !params.has("amount")) {
            return;
        }
        String name = params.get("name").getAsString();
        String amount = params.get("amount").getAsString();

        new PaymentDialog(activity, amount, name) {
            @Override
            protected Observable<JsonObject> createObservable() {
                // The dialog receives every parsed parameter, not just name and amount.
                return Observable.just(params);
            }
        }.show();

    }
}
