/*
 * One feedback entry: reporter id, content, read flag, integer status, and creation and update
 * times kept as strings.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

public class FeedbackInfo extends Model {
    public String createdAt;
    public String reporterId;
    public String id;
    public boolean isRead;
    public String updatedAt;
    public String content;
    public int status;
}
