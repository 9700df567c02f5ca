/*
 * Declares the bucket and object operations that OssTemplate offers over an S3-style API. Results
 * are AWS SDK v2 model types (Bucket, S3Object, HeadObjectResponse, PutObjectResponse), so callers
 * handle the SDK's own objects rather than wrappers.
 */
package com.spring.boxes.oss.starter;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.PutObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Object;

public interface OssOptions {

    void createBucket(String bucketName);

    boolean headBucket(String bucketName);

    List<Bucket> getAllBuckets();

    /**
     * Returns an Optional, so an absent bucket comes back as an empty result instead of null.
     */
    Optional<Bucket> getBucket(String bucketName);

    void removeBucket(String bucketName);

    List<S3Object> getAllObjectsByPrefix(final String bucketName, String prefix, boolean recursive);

    /**
     * Each URL method takes its lifetime either as whole minutes or as a Duration; the int and
     * Duration overloads otherwise take the same arguments.
     */
    String getObjectURL(final String bucketName, final String objectName, final int minutes);

    String getObjectURL(String bucketName, String objectName, Duration expires);

    String getPutObjectURL(final String bucketName, final String objectName, final int minutes);

    String getPutObjectURL(String bucketName, String objectName, Duration expires);

    /**
     * The httpMethod overloads take the HTTP method as a plain String, so the caller chooses which
     * request the generated URL is meant for.
     */
    String getObjectURL(final String bucketName, final String objectName, final int minutes,
                        String httpMethod);

    String getObjectURL(String bucketName, String objectName, Duration expires, String httpMethod);

    /**
     * This overload takes no lifetime at all, so how long the URL stays valid is left to the
     * implementation.
     */
    String getObjectURL(final String bucketName, final String objectName);

    InputStream getObject(final String bucketName, final String objectName);

    /**
     * The two putObject forms that take only a stream declare IOException and return nothing,
     * while the form below also takes an explicit size, returns the SDK response and declares no
     * checked exception.
     */
    void putObject(final String bucketName, final String objectName, final InputStream stream) throws IOException;

    void putObject(final String bucketName, final String objectName, String contentType, final InputStream stream)
            throws IOException;

    PutObjectResponse putObject(final String bucketName, final String objectName, InputStream stream,
                                long size, String contentType);

    HeadObjectResponse getObjectInfo(final String bucketName, final String objectName);

    void removeObject(final String bucketName, final String objectName);
}
