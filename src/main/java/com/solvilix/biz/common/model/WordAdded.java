package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The record of a word added to the user's word list, as WordAddedEvent carries it.
 */
public class WordAdded extends Model {
}
