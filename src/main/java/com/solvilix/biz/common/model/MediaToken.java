package com.solvilix.biz.common.model;

/**
 * An upload ticket for the object store (Aliyun OSS): short-lived STS credentials, where the file
 * goes (endpoint, bucket, object key) and the callback the store calls on the app server once the
 * file is in, whose answer comes back as the upload's result body. Read with
 * AnnotationFieldNamingStrategy (snake_case keys).
 */
public class MediaToken {

    public String accessKeyId;

    public String accessKeySecret;

    public String securityToken;

    public String expiration;

    public String endpoint;

    public String bucketName;

    public String key;

    public String callbackUrl;

    public String callbackBody;
}
