/*
 * Turns one OssSecretKey into the two SDK objects an OssClient needs. s3Client and s3Presigner
 * read the same endpoint, region, access key pair, path-style flag and chunked-encoding flag.
 * Direct requests and presigned URLs therefore address the same service in the same way.
 * newOssClient builds both objects and hands them, together with the key, to a new OssClient.
 */
package com.spring.boxes.oss.starter.client;

import com.google.common.base.Preconditions;
import com.spring.boxes.oss.starter.OssSecretKey;

import java.net.URI;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

@Slf4j
public class OssFactory {

    public static S3Client s3Client(OssSecretKey ossKey) {
        // A null key fails here with an IllegalArgumentException before any of its fields are
        // read.
        Preconditions.checkArgument(Objects.nonNull(ossKey), "OssSecretKey is null");

        S3Configuration s3Configuration = S3Configuration.builder()
                .pathStyleAccessEnabled(ossKey.getPathStyleAccess())
                .chunkedEncodingEnabled(ossKey.getChunkedEncodingEnabled())
                .build();
        // endpointOverride sends every request to the configured endpoint instead of the default
        // one the SDK derives from the region. URI.create throws on a malformed endpoint string.
        return S3Client.builder()
                .endpointOverride(URI.create(ossKey.getEndpoint()))
                .region(Region.of(ossKey.getRegion()))
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(ossKey.getAccessKey(), ossKey.getSecretKey())))
                .serviceConfiguration(s3Configuration)
                .build();
    }

    /**
     * This method has no null check of its own. Through newOssClient, s3Client runs first, so a
     * null key is already rejected there before this method is reached.
     */
    public static S3Presigner s3Presigner(OssSecretKey ossKey) {
        return S3Presigner.builder()
                .endpointOverride(URI.create(ossKey.getEndpoint()))
                .region(Region.of(ossKey.getRegion()))
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(ossKey.getAccessKey(), ossKey.getSecretKey())))
                .serviceConfiguration(S3Configuration.builder()
                        .pathStyleAccessEnabled(ossKey.getPathStyleAccess())
                        .chunkedEncodingEnabled(ossKey.getChunkedEncodingEnabled())
                        .build())
                .build();
    }

    public static OssClient newOssClient(OssSecretKey ossKey) {
        // Both SDK objects are built fresh on each call, so every OssClient gets its own pair,
        // built from the key it is given.
        return new OssClient(s3Client(ossKey), s3Presigner(ossKey), ossKey);
    }
}
