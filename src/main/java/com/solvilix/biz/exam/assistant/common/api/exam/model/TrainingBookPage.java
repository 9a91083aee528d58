/*
 * Holds an int total next to one page's list of training books.
 */
package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class TrainingBookPage extends Model {
    public int total;
    public List<TrainingBook> objects;
}
