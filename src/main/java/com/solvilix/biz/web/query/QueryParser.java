/*
 * Splits a query such as a=1&b=2&a=3 into a map from each key to its values in order, here a→[1,3]
 * and b→[2]; nothing is URL-decoded.
 */
package com.solvilix.biz.web.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QueryParser {

    public QueryParser() {
    }

    public static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> params = new HashMap<>();
        String input = StringUtils.trimToEmpty(query);
        if (StringUtils.isBlank(input)) {
            return params;
        }
        String[] pairs = StringUtils.split(input, "&");
        for (String pair : pairs) {
            String[] keyValue = StringUtils.split(pair, "=");
            // split merges adjacent separators and drops empty tokens, so a==b still gives a→b,
            // while pairs like a= or a=b=c are skipped.
            if (keyValue != null && keyValue.length == 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                List<String> list = params.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(value);
                params.put(key, list);
            }
        }
        return params;
    }

}
