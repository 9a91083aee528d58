package com.solvilix.api.pay.model;

import com.solvilix.base.http.Model;

/**
 * A WeChat Pay order to pay.
 */
public class WechatOrder extends Model {
}
