/*
 * Turns JSON into a model object or a list of models through Model. On blank or unparsable input,
 * each method deletes the file at the given path and returns an empty result.
 */
package com.solvilix.biz.common.util;

import com.solvilix.base.http.Model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ModelParseUtils {

    /**
     * Returns null when json is blank or parsing throws, and in both cases deletes the file at
     * path.
     */
    public static <T> T parseModel(String json, String path, Class<T> cls, String tag) {
        T model = null;
        if (StringUtils.isBlank(json)) {
            logQuietly(path);
        } else {
            try {
                model = Model.fromJson(json, cls);
            } catch (Exception e) {
                logQuietly(path);
            }
        }

        return model;
    }

    /**
     * Blank or failing input returns the initial empty list and deletes the file at path.
     */
    public static <T> List<T> parseModelList(String json, String path, Class<T> cls, String tag) {
        List<T> models = new ArrayList<>();
        if (StringUtils.isBlank(json)) {
            logQuietly(path);
        } else {
            try {
                models = Model.fromJsonToList(json, cls);
            } catch (Exception e) {
                logQuietly(path);
            }
        }

        return models;
    }

    /**
     * Deletes the file at path and swallows any exception, so parse callers never see a failure
     * from the cleanup.
     */
    private static void logQuietly(String path) {
        try {
            FileUtils.deleteFile(path);
        } catch (Exception e) {
        }
    }

}
