/*
 * Carries the coin amount as the request body of CoinsApi.createCoinsOrder; its only constructor
 * requires it.
 */
package com.solvilix.api.coins.model;

import com.solvilix.base.http.Model;

/**
 * An order for coinsAmount coins.
 */
public class SolvilixCoinsOrder extends Model {

    public int coinsAmount;

    public SolvilixCoinsOrder(int coinsAmount) {
        this.coinsAmount = coinsAmount;
    }
}
