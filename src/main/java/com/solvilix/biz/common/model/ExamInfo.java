/*
 * Describes one exam entry with its date, passing grade, days left and compensation deadline, plus
 * a nested policy of integer terms such as word, listen, read and sentence counts, price,
 * compensation and odds.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * 考试保单信息
 */
public class ExamInfo extends Model {

    public String id;
    public String date;
    public String passingGrade;
    public String compensationDueDate;
    public int daysLeft;
    /**
     * Starts at -1 instead of 0, so it stays -1 unless the data sets it.
     */
    public int compensationDueIn = -1;
    public InsurancePolicy policy;
    public String categoryId;
    public String contentTypeId;
    public String name;
    public boolean canUploadGrade;
    public String releaseDate;

    /**
     * Declared as an inner, non-static class, so each instance is bound to an enclosing ExamInfo.
     */
    public class InsurancePolicy extends Model {
        public int word;
        public int compensation;
        public int leastCheckinDays;
        public int listen;
        public int price;
        public int sentence;
        public int odds;
        public int read;
    }
}
