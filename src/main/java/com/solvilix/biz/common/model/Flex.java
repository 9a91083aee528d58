package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The flex (web resource) versions the server offers: the one the app has, the latest, and the
 * zip that brings the first up to the second.
 */
public class Flex extends Model {
    public String currentVersion;
    public String latestVersion;
    public String incrUrl;
}
