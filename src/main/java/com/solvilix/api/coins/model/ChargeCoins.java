package com.solvilix.api.coins.model;

import com.solvilix.base.http.Model;

/**
 * The top-up offer (coins policy).
 */
public class ChargeCoins extends Model {
}
