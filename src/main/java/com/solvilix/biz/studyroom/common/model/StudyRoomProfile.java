/*
 * A user's public profile; gender is a boxed Integer, so it can be null. City, province and school
 * each come as an id and a name.
 */
package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A study-room user's public profile.
 */
public class StudyRoomProfile extends Model {

    public StudyRoomUserData user;
    public Integer gender;
    public String birthday;
    public String cityId;
    public String cityName;
    public String provinceId;
    public String provinceName;
    public String schoolId;
    public String schoolName;
    public String intro;
}
