/*
 * Factory with no input yielding a Boolean; PostPresenterImpl answers with the view's back-press
 * result.
 */
package com.solvilix.biz.studyroom.common.mvp.post.presenter;

import com.solvilix.base.mvp3.Factory;

public interface PostPermissionQuery extends Factory<Void, Boolean> {
}
