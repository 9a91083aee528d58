package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The questions that match a help search.
 */
public class FAQSearchResult extends Model {
}
