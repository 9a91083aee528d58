/*
 * Implements the study-room API by forwarding each call to a service singleton obtained with the
 * application context from AppContextHolder, so the class declares no fields and needs no Context
 * passed in. Most methods return the service's Observable unchanged. uploadAvatar alone builds a
 * chain that reads the image bytes and then uploads them, while saveAvatar and isCurrentUser touch
 * only UserPreferences.
 */
package com.solvilix.biz.profile.api.impl;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.DAccountService;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.common.model.SchoolPageV2;
import com.solvilix.biz.common.mvp.BaseBizModel;
import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.biz.profile.api.StudyRoomApi2;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackInsert;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomCity;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.common.model.StudyRoomProvince;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserStat;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class StudyRoomApiImpl extends BaseBizModel implements StudyRoomApi2 {

    @Override
    public Observable<StudyRoomUserStat> getUserStat(String userId) {
        // Each call looks the singleton up again instead of caching it in a field.
        return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchUserStat(userId);
    }

    @Override
    public Observable<GroupUser> getGroupUser(String userId) {
        return GroupService.getInstance(AppContextHolder.getContext()).getGroupUserInfo(userId);
    }

    @Override
    public Observable<JsonElement> getCheckinInfo(String userId) {
        // Goes to the check-in service rather than StudyRoomService, making the same call
        // UserApiImpl makes for the signed-in user.
        return CheckinApiService.getInstance(AppContextHolder.getContext()).fetchUserCheckinDays(userId);
    }

    @Override
    public Observable<StudyRoomProfile> getStudyRoomProfile(String userId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchUserProfile(userId);
    }

    /**
     * Position trace: schoolId is second here but fifth in the service call, gender moves from
     * fourth to seventh, and cityId and provinceId move from seventh and eighth to tenth and
     * eleventh. Swapping two String arguments would still compile, so the mapping has to be
     * checked by position.
     */
    @Override
    public Observable<StudyRoomProfile> updateStudyRoomProfile(String nickname, String schoolId, String schoolName, Integer gender, String birthday, String intro, String cityId, String provinceId) {
        // The service takes a longer list in a different order. The arguments are reordered to
        // match it, and the three nulls and the trailing false fill service parameters this
        // interface does not expose.
        return StudyRoomService.getInstance(AppContextHolder.getContext())
                .updateMyProfile(nickname, birthday, intro, schoolName, schoolId, null, gender, null, null, cityId, provinceId, false);
    }

    @Override
    public Observable<JsonElement> followUser(String userId) {
        // Follow, unfollow and removing a follower each forward the id unchanged and pass the
        // JsonElement reply on without parsing it.
        return StudyRoomService.getInstance(AppContextHolder.getContext()).followUser(userId);
    }

    @Override
    public Observable<JsonElement> unfollowUser(String userId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).unfollowUser(userId);
    }

    @Override
    public Observable<JsonElement> deleteFollower(String userId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).deleteFollower(userId);
    }

    @Override
    public Observable<List<StudyRoomProvince>> getProvinces() {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchProvincesList();
    }

    @Override
    public Observable<List<StudyRoomCity>> getCities(String provinceId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchCitiesList(provinceId);
    }

    @Override
    public Observable<StudyRoomBlackStatus> getBlackStatus(String userId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchBlackList(userId);
    }

    @Override
    public Observable<JsonElement> addBlackRecord(StudyRoomBlackInsert blackInsert) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).addBlackList(blackInsert);
    }

    @Override
    public Observable<JsonElement> deleteBlackRecord(String userId) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).deleteBlackList(userId);
    }

    @Override
    public Observable<JsonElement> uploadAvatar(final Uri uri) {
        // The read happens inside OnSubscribe, so nothing is read until a subscriber arrives. Each
        // subscription reads the URI again, on whatever thread subscribes.
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                byte[] bytes = GeneralUtils.readUriBytes(AppContextHolder.getContext(), uri, true);
                // A null result becomes an IOException, which ends the chain so changeAvatar is
                // never called.
                if (bytes == null) {
                    subscriber.onError(new IOException("图片错误"));
                } else {
                    // One emission followed by completion means flatMap starts exactly one upload.
                    subscriber.onNext(bytes);
                    subscriber.onCompleted();
                }
            }
        }).flatMap(new Func1<byte[], Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(byte[] bytes) {
                // The upload's Observable becomes the result of the whole chain, so subscribers
                // receive the service's JsonElement reply.
                return DAccountService.getInstance(AppContextHolder.getContext()).changeAvatar(bytes);
            }
        });
    }

    @Override
    public void saveAvatar(String avatar) {
        // Writes to preferences only. uploadAvatar does not call this, so the local avatar changes
        // only when a caller stores it here.
        UserPreferences.setAvatar(AppContextHolder.getContext(), avatar);
    }

    @Override
    public boolean isCurrentUser(String userId) {
        return UserPreferences.isCurrentUser(AppContextHolder.getContext(), userId);
    }

    @Override
    public Observable<SchoolPageV2> getSchool(String school) {
        return StudyRoomService.getInstance(AppContextHolder.getContext()).searchSchool(school);
    }
}
