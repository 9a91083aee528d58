package com.solvilix.api.coins.model;

import com.solvilix.base.http.Model;

/**
 * One page of the user's coin bill.
 */
public class CoinsBillPage extends Model {

    public static class CoinsHistoryRecord extends Model {

        public String note;

        public String timestamp;

        /** "收入" (income) or "支出" (expense). */
        public String transactionType;

        public int value;
    }
}
