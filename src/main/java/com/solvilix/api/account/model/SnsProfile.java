package com.solvilix.api.account.model;

import com.solvilix.base.http.Model;

/**
 * A linked social network profile.
 */
public class SnsProfile extends Model {
}
