/*
 * Declares the operations the profile screens use to read and change study-room data.
 * StudyRoomApiImpl backs each one by forwarding to a service, so callers depend on this interface
 * rather than on the services themselves.
 */
package com.solvilix.biz.profile.api;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.common.model.SchoolPageV2;
import com.solvilix.biz.common.mvp.BizModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackInsert;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomCity;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.common.model.StudyRoomProvince;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserStat;

import java.util.List;

import rx.Observable;

/**
 * Profile, follow, block list, avatar and school calls for the study room. All return Observables
 * except saveAvatar and isCurrentUser, which return at once.
 */
public interface StudyRoomApi2 extends BizModel {

    Observable<StudyRoomUserStat> getUserStat(String userId);

    Observable<JsonElement> followUser(String userId);

    Observable<JsonElement> unfollowUser(String userId);

    Observable<GroupUser> getGroupUser(String userId);

    Observable<JsonElement> deleteFollower(String userId);

    /**
     * Takes the id explicitly, unlike UserApi.getCheckinInfo, which uses the signed-in user. In
     * the implementations both reach the same check-in service call.
     */
    Observable<JsonElement> getCheckinInfo(String userId);


    Observable<StudyRoomProfile> getStudyRoomProfile(String userId);

    /**
     * The argument order here differs from the service call it maps to. gender is a boxed Integer,
     * so callers can pass null.
     */
    Observable<StudyRoomProfile> updateStudyRoomProfile(String nickname,
                                                        String schoolId,
                                                        String schoolName,
                                                        Integer gender,
                                                        String birthday,
                                                        String intro,
                                                        String cityId,
                                                        String provinceId);

    Observable<List<StudyRoomProvince>> getProvinces();
    /**
     * Cities are fetched per province id.
     */
    Observable<List<StudyRoomCity>> getCities(String provinceId);

    /**
     * Reads the block-list status for the given user, which addBlackRecord and deleteBlackRecord
     * change.
     */
    Observable<StudyRoomBlackStatus> getBlackStatus(String userId);

    Observable<JsonElement> addBlackRecord(StudyRoomBlackInsert blackInsert);

    Observable<JsonElement> deleteBlackRecord(String userId);

    /**
     * Reads the image at the URI and uploads its bytes. An image that cannot be read arrives as an
     * IOException on the error path.
     */
    Observable<JsonElement> uploadAvatar(Uri uri);

    /**
     * In the implementation this only stores the avatar string in local preferences and makes no
     * network call.
     */
    void saveAvatar(String avatar);

    /**
     * Answered from locally stored user data, without a request.
     */
    boolean isCurrentUser(String userId);

    Observable<SchoolPageV2> getSchool(String school);
}
