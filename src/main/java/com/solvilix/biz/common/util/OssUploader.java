package com.solvilix.biz.common.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.solvilix.biz.common.model.MediaToken;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a local file into the object store (Aliyun OSS) with the ticket the server handed out. The
 * call blocks until the store answered, so it runs off the main thread.
 */
public class OssUploader {

    /**
     * Uploads filePath to the ticket's bucket and key. When the ticket names a callback, the store
     * calls the app server with it and the server's answer is the result's
     * getServerCallbackReturnBody().
     */
    public static PutObjectResult upload(Context context, MediaToken token, String filePath)
            throws ClientException, ServiceException {
        OSSCredentialProvider credentials = new OSSStsTokenCredentialProvider(
                token.accessKeyId, token.accessKeySecret, token.securityToken);
        OSS oss = new OSSClient(context.getApplicationContext(), token.endpoint, credentials,
                new ClientConfiguration());
        PutObjectRequest request = new PutObjectRequest(token.bucketName, token.key, filePath);
        if (StringUtils.isNotBlank(token.callbackUrl)) {
            Map<String, String> callback = new HashMap<String, String>();
            callback.put("callbackUrl", token.callbackUrl);
            callback.put("callbackBody", StringUtils.defaultString(token.callbackBody));
            request.setCallbackParam(callback);
        }
        return oss.putObject(request);
    }
}
