/*
 * Every bucket and object operation becomes a request sent through the S3 client, while expiring
 * links are signed locally by the presigner. The overloads funnel into a few core methods: minute
 * counts become Durations, and the GET and PUT link helpers reach the one method that switches on
 * the HTTP method. Uploads without a size are buffered so they can reach the sized upload. The
 * three fields are final and set once by the Lombok-generated constructor.
 */
package com.spring.boxes.oss.starter.client;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.spring.boxes.oss.starter.OssOptions;
import com.spring.boxes.oss.starter.OssSecretKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import software.amazon.awssdk.awscore.presigner.PresignedRequest;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.NoSuchBucketException;
import software.amazon.awssdk.services.s3.model.PutObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Object;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

/**
 * Serves OssOptions for one storage account: calls go through the S3Client, signed links through
 * the S3Presigner, both built by OssFactory from the same OssSecretKey.
 */
@RequiredArgsConstructor
public class OssClient implements OssOptions {

    private final S3Client s3Client;

    /**
     * Signs links offline; producing one sends no request.
     */
    private final S3Presigner s3Presigner;

    /**
     * Read only by the unsigned link method, for its custom domain.
     */
    private final OssSecretKey ossSecretKey;

    @Override
    public void createBucket(String bucketName) {
        // Checks first, so creating a bucket that already exists does nothing instead of sending a
        // create request.
        if (!headBucket(bucketName)) {
            s3Client.createBucket(b -> b.bucket(bucketName));
        }
    }

    @Override
    public boolean headBucket(String bucketName) {
        try {
            s3Client.headBucket(b -> b.bucket(bucketName));
            return true;
        } catch (NoSuchBucketException e) {
            return false;
        }
    }

    @Override
    public List<Bucket> getAllBuckets() {
        return s3Client.listBuckets().buckets();
    }

    @Override
    public Optional<Bucket> getBucket(String bucketName) {
        // Lists every bucket and then matches the name exactly and case-sensitively, so each
        // lookup costs one full listing; no match gives an empty Optional.
        return getAllBuckets().stream().filter(b -> b.name().equals(bucketName)).findFirst();
    }

    @Override
    public void removeBucket(String bucketName) {
        s3Client.deleteBucket(b -> b.bucket(bucketName));
    }

    @Override
    public List<S3Object> getAllObjectsByPrefix(String bucketName, String prefix, boolean recursive) {
        ListObjectsV2Request.Builder request = ListObjectsV2Request.builder().bucket(bucketName).prefix(prefix);
        if (!recursive) {
            // With "/" as delimiter, the service folds keys that have another slash after the
            // prefix into common prefixes, which contents() leaves out: under "docs/",
            // "docs/top.txt" is kept and "docs/deep/nested.txt" is not.
            request.delimiter("/");
        }
        // The paginator fetches pages lazily; copying into a list drains them all here, so a large
        // listing takes several requests and is held fully in memory.
        return Lists.newArrayList(s3Client.listObjectsV2Paginator(request.build()).contents());
    }

    @Override
    public String getObjectURL(String bucketName, String objectName, int minutes) {
        return getObjectURL(bucketName, objectName, Duration.ofMinutes(minutes));
    }

    @Override
    public String getObjectURL(String bucketName, String objectName, Duration expires) {
        return getObjectURL(bucketName, objectName, expires, "GET");
    }

    @Override
    public String getPutObjectURL(String bucketName, String objectName, int minutes) {
        return getPutObjectURL(bucketName, objectName, Duration.ofMinutes(minutes));
    }

    @Override
    public String getPutObjectURL(String bucketName, String objectName, Duration expires) {
        return getObjectURL(bucketName, objectName, expires, "PUT");
    }

    @Override
    public String getObjectURL(String bucketName, String objectName, int minutes, String httpMethod) {
        return getObjectURL(bucketName, objectName, Duration.ofMinutes(minutes), httpMethod);
    }

    @Override
    public String getObjectURL(String bucketName, String objectName, Duration expires, String httpMethod) {
        // A null method becomes the empty string and falls to the default branch instead of
        // failing in the switch; matching is case-sensitive, so "get" is rejected too.
        PresignedRequest request = switch (Strings.nullToEmpty(httpMethod)) {
            case "GET" -> s3Presigner.presignGetObject(p -> p.signatureDuration(expires)
                    .getObjectRequest(r -> r.bucket(bucketName).key(objectName)));
            case "PUT" -> s3Presigner.presignPutObject(p -> p.signatureDuration(expires)
                    .putObjectRequest(r -> r.bucket(bucketName).key(objectName)));
            case "DELETE" -> s3Presigner.presignDeleteObject(p -> p.signatureDuration(expires)
                    .deleteObjectRequest(r -> r.bucket(bucketName).key(objectName)));
            case "HEAD" -> s3Presigner.presignHeadObject(p -> p.signatureDuration(expires)
                    .headObjectRequest(r -> r.bucket(bucketName).key(objectName)));
            default -> throw new IllegalArgumentException("不支持的httpMethod: " + httpMethod);
        };
        // The signature travels in the query string, so whoever holds the URL can make that kind
        // of request on that key until the duration ends.
        return request.url().toString();
    }

    @Override
    public String getObjectURL(String bucketName, String objectName) {
        // With a custom domain set, the link is the domain, a slash and the key, and the bucket
        // name is left out.
        if (!Strings.isNullOrEmpty(ossSecretKey.getCustomDomain())) {
            return ossSecretKey.getCustomDomain() + "/" + objectName;
        }
        // Otherwise the SDK builds an unsigned URL from the client's endpoint settings without
        // sending a request.
        return s3Client.utilities().getUrl(b -> b.bucket(bucketName).key(objectName)).toString();
    }

    @Override
    public InputStream getObject(String bucketName, String objectName) {
        // The returned stream holds the open response; the caller must read and close it.
        return s3Client.getObject(b -> b.bucket(bucketName).key(objectName));
    }

    @Override
    public void putObject(String bucketName, String objectName, InputStream stream) throws IOException {
        putObject(bucketName, objectName, "application/octet-stream", stream);
    }

    @Override
    public void putObject(String bucketName, String objectName, String contentType, InputStream stream)
            throws IOException {
        // The whole stream is read into memory because the sized upload needs its length before
        // sending, so memory use grows with the object; the caller's stream is drained but not
        // closed here.
        byte[] bytes = stream.readAllBytes();
        putObject(bucketName, objectName, new ByteArrayInputStream(bytes), bytes.length, contentType);
    }

    @Override
    public PutObjectResponse putObject(String bucketName, String objectName, InputStream stream, long size,
                                       String contentType) {
        // The size must equal the bytes the stream yields, since it is sent as the content length
        // and bounds what the request body reads; the response carries the new object's ETag.
        return s3Client.putObject(b -> b.bucket(bucketName).key(objectName).contentType(contentType).contentLength(size),
                RequestBody.fromInputStream(stream, size));
    }

    @Override
    public HeadObjectResponse getObjectInfo(String bucketName, String objectName) {
        // A missing key surfaces as an S3Exception with status 404, not as a null result.
        return s3Client.headObject(b -> b.bucket(bucketName).key(objectName));
    }

    @Override
    public void removeObject(String bucketName, String objectName) {
        s3Client.deleteObject(b -> b.bucket(bucketName).key(objectName));
    }
}
