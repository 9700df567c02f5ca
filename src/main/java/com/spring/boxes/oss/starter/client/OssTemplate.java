/*
 * Routes object-storage calls to one of several clients, one per configured OssType. The
 * constructor that takes properties builds each client through OssFactory, stores it in a map and
 * picks a default. The OssOptions methods forward to that default. The overloads that take an
 * OssType look up their client through getOssClientByType and fail rather than fall back. The map
 * and the default are filled only during construction, so the no-argument constructor yields an
 * instance with no clients.
 */
package com.spring.boxes.oss.starter.client;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.spring.boxes.oss.starter.OssOptions;
import com.spring.boxes.oss.starter.OssSecretKey;
import com.spring.boxes.oss.starter.OssType;
import com.spring.boxes.oss.starter.property.OssProperties;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;

import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.PutObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Object;

@Slf4j
@Getter
@NoArgsConstructor
public class OssTemplate implements OssOptions {

    /**
     * The map keeps clients in the order the configured entries were iterated, and that order
     * decides which client becomes the fallback default.
     */
    private final Map<OssType, OssClient> ossTypeOssClientMap = Maps.newLinkedHashMap();

    /**
     * This is the client every OssOptions method delegates to; only the constructor that takes
     * properties assigns it.
     */
    private OssClient ossClient;

    public OssTemplate(OssProperties ossProperties) {
        // Null properties or an empty client map are rejected with an IllegalArgumentException
        // before any client is built.
        Preconditions.checkArgument(Objects.nonNull(ossProperties), "无效配置");
        Preconditions.checkArgument(MapUtils.isNotEmpty(ossProperties.getClient()), "无效配置");
        for (Map.Entry<OssType, OssSecretKey> entry : ossProperties.getClient().entrySet()) {
            // Entries with a null type or a null key are skipped without error; for example,
            // {MINIO: key, ALIYUN: null} yields a map with MINIO only.
            if (Objects.nonNull(entry.getKey()) && Objects.nonNull(entry.getValue())) {
                ossTypeOssClientMap.put(entry.getKey(), OssFactory.newOssClient(entry.getValue()));
            }
        }
        // 默认客户端：配置的默认类型，找不到时取第一个有效配置
        if (MapUtils.isNotEmpty(ossTypeOssClientMap)) {
            // The fallback argument is evaluated even when the default type is present, but the
            // map is non-empty here, so orElseThrow never fires. With clients {QINIU, MINIO} and a
            // default of ALIYUN or null, QINIU becomes the default.
            ossClient = ossTypeOssClientMap.getOrDefault(ossProperties.getClientDefault(), ossTypeOssClientMap.values().stream().findFirst().orElseThrow(() -> new IllegalArgumentException("无找到有效的的Oss配置")));
        }
    }

    @Override
    @SneakyThrows
    public void createBucket(String bucketName) {
        ossClient.createBucket(bucketName);
    }

    @Override
    @SneakyThrows
    public boolean headBucket(String bucketName) {
        return ossClient.headBucket(bucketName);
    }

    @Override
    @SneakyThrows
    public List<Bucket> getAllBuckets() {
        return ossClient.getAllBuckets();
    }

    @Override
    @SneakyThrows
    public Optional<Bucket> getBucket(String bucketName) {
        return ossClient.getBucket(bucketName);
    }

    @Override
    @SneakyThrows
    public void removeBucket(String bucketName) {
        ossClient.removeBucket(bucketName);
    }

    @Override
    @SneakyThrows
    public List<S3Object> getAllObjectsByPrefix(String bucketName, String prefix, boolean recursive) {
        return ossClient.getAllObjectsByPrefix(bucketName, prefix, recursive);
    }

    @Override
    @SneakyThrows
    public String getObjectURL(String bucketName, String objectName, int minutes) {
        return ossClient.getObjectURL(bucketName, objectName, minutes);
    }

    @Override
    @SneakyThrows
    public String getObjectURL(String bucketName, String objectName, Duration expires) {
        return ossClient.getObjectURL(bucketName, objectName, expires);
    }

    @Override
    @SneakyThrows
    public String getPutObjectURL(String bucketName, String objectName, int minutes) {
        return ossClient.getPutObjectURL(bucketName, objectName, minutes);
    }

    @Override
    @SneakyThrows
    public String getPutObjectURL(String bucketName, String objectName, Duration expires) {
        return ossClient.getPutObjectURL(bucketName, objectName, expires);
    }

    @Override
    @SneakyThrows
    public String getObjectURL(String bucketName, String objectName, int minutes, String httpMethod) {
        return ossClient.getObjectURL(bucketName, objectName, minutes, httpMethod);
    }

    @Override
    @SneakyThrows
    public String getObjectURL(String bucketName, String objectName, Duration expires, String httpMethod) {
        return ossClient.getObjectURL(bucketName, objectName, expires, httpMethod);
    }

    @Override
    @SneakyThrows
    public String getObjectURL(String bucketName, String objectName) {
        return ossClient.getObjectURL(bucketName, objectName);
    }

    @Override
    @SneakyThrows
    public InputStream getObject(final String bucketName, final String objectName) {
        return ossClient.getObject(bucketName, objectName);
    }

    @Override
    public void putObject(final String bucketName, final String objectName, final InputStream stream) throws IOException {
        ossClient.putObject(bucketName, objectName, stream);
    }

    @Override
    public void putObject(String bucketName, String objectName, String contentType, InputStream stream) throws IOException {
        ossClient.putObject(bucketName, objectName, contentType, stream);
    }

    @Override
    public PutObjectResponse putObject(String bucketName, String objectName, InputStream stream, long size, String contentType) {
        return ossClient.putObject(bucketName, objectName, stream, size, contentType);
    }

    @Override
    public HeadObjectResponse getObjectInfo(String bucketName, String objectName) {
        return ossClient.getObjectInfo(bucketName, objectName);
    }

    @Override
    @SneakyThrows
    public void removeObject(String bucketName, String objectName) {
        ossClient.removeObject(bucketName, objectName);
    }

    /**
     * From here on, each overload picks its client by OssType and never falls back to the default
     * client, whatever the type.
     */
    @SneakyThrows
    public void createBucket(OssType ossType, String bucketName) {
        getOssClientByType(ossType).createBucket(bucketName);
    }

    @SneakyThrows
    public boolean headBucket(OssType ossType, String bucketName) {
        return getOssClientByType(ossType).headBucket(bucketName);
    }

    @SneakyThrows
    public List<Bucket> getAllBuckets(OssType ossType) {
        return getOssClientByType(ossType).getAllBuckets();
    }

    @SneakyThrows
    public Optional<Bucket> getBucket(OssType ossType, String bucketName) {
        return getOssClientByType(ossType).getBucket(bucketName);
    }

    @SneakyThrows
    public void removeBucket(OssType ossType, String bucketName) {
        getOssClientByType(ossType).removeBucket(bucketName);
    }

    @SneakyThrows
    public List<S3Object> getAllObjectsByPrefix(OssType ossType, String bucketName, String prefix, boolean recursive) {
        return getOssClientByType(ossType).getAllObjectsByPrefix(bucketName, prefix, recursive);
    }

    @SneakyThrows
    public List<S3Object> getAllObjectsByPrefix(OssType ossType, String bucketName, String prefix) {
        // This overload is the recursive listing form, with recursive fixed to true.
        return getOssClientByType(ossType).getAllObjectsByPrefix(bucketName, prefix, true);
    }

    @SneakyThrows
    public String getObjectURL(OssType ossType, String bucketName, String objectName, int minutes) {
        return getOssClientByType(ossType).getObjectURL(bucketName, objectName, minutes);
    }

    @SneakyThrows
    public String getObjectURL(OssType ossType, String bucketName, String objectName, Duration expires) {
        return getOssClientByType(ossType).getObjectURL(bucketName, objectName, expires);
    }

    @SneakyThrows
    public String getObjectURL(OssType ossType, String bucketName, String objectName) {
        return getOssClientByType(ossType).getObjectURL(bucketName, objectName);
    }

    @SneakyThrows
    public InputStream getObject(OssType ossType, String bucketName, String objectName) {
        return getOssClientByType(ossType).getObject(bucketName, objectName);
    }

    @SneakyThrows
    public void putObject(OssType ossType, String bucketName, String objectName, InputStream stream) throws IOException {
        getOssClientByType(ossType).putObject(bucketName, objectName, stream);
    }

    @SneakyThrows
    public PutObjectResponse putObject(OssType ossType, String bucketName, String objectName, InputStream stream, long size, String contentType) {
        return getOssClientByType(ossType).putObject(bucketName, objectName, stream, size, contentType);
    }

    @SneakyThrows
    public HeadObjectResponse getObjectInfo(OssType ossType, String bucketName, String objectName) {
        return getOssClientByType(ossType).getObjectInfo(bucketName, objectName);
    }

    @SneakyThrows
    public void removeObject(OssType ossType, String bucketName, String objectName) {
        getOssClientByType(ossType).removeObject(bucketName, objectName);
    }

    /**
     * A null type, or a type that was never configured or was skipped during construction, fails
     * with an IllegalArgumentException. For example, with only MINIO configured,
     * getAllBuckets(ALIYUN) throws here.
     */
    private OssClient getOssClientByType(OssType ossType) {
        Preconditions.checkArgument(ossType != null, "OssType不能为空");
        OssClient client = ossTypeOssClientMap.get(ossType);
        Preconditions.checkArgument(client != null, "找不到对应OssType的客户端配置");
        return client;
    }
}
