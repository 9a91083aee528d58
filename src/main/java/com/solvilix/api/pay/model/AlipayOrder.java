package com.solvilix.api.pay.model;

import com.solvilix.base.http.Model;

/**
 * An Alipay order to pay.
 */
public class AlipayOrder extends Model {
}
