package com.solvilix.biz.forum.data;

import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.model.HotThreadPage;

import java.util.List;

/**
 * 圈子相关数据源
 */
public interface ForumDataSource {

    /**
     * 加载圈子列表回调
     */
    interface ForumListCallback {
        /**
         * Called on success with the list returned by the service.
         */
        void onForumsLoaded(List<Forum> forums);

        /**
         * Called with the failure instead of onForumsLoaded.
         */
        void onError(RespException e);
    }

    /**
     * 加载圈子列表
     *
     * @param callback 回调
     */
    void loadForums(ForumListCallback callback);


    /**
     * 热点帖子拉取回调
     */
    interface HotThreadCallback {
        /**
         * Called on success with the requested page.
         */
        void onHotThreadsLoaded(HotThreadPage page);

        /**
         * Called with the failure instead of onHotThreadsLoaded.
         */
        void onError(RespException e);
    }

    /**
     * 拉取热点帖子列表
     *
     * @param callback  回调
     * @param pageIndex 页码
     * @param pageSize  每页拉取的数量
     */
    void loadHotThreads(HotThreadCallback callback, int pageIndex, int pageSize);
}
