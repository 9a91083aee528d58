package com.solvilix.model;

/**
 * The user's coins: the balance is the prize coins plus the bought ones.
 */
public class UserAccount extends Model {
    public int balance;
    public int prizeBalance;
    public int chargeBalance;
}
