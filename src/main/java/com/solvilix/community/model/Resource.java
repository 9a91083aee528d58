package com.solvilix.community.model;

/**
 * The older client's name for an offline web bundle's manifest (biz.common.model.Resource).
 */
public class Resource extends com.solvilix.biz.common.model.Resource {
}
