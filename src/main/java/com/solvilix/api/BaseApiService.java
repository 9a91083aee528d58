package com.solvilix.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;

import rx.Observable;

/**
 * The older name of BaseService, kept for the com.solvilix.api services; handleResponse and
 * unwrapResponse come from BaseService.
 */
public class BaseApiService extends BaseService {

    /**
     * Same as handleResponse.
     */
    protected <T> Observable<T> fromResponse(SBResponse<T> resp) {
        return handleResponse(resp);
    }
}
