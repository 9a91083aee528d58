/*
 * A page of the user's books with the total count.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class UserBookPage extends Model {

    public int total;

    public List<UserBook> objects;

}
