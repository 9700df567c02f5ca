package com.spring.boxes.oss.starter;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Connection settings for one storage account. OssFactory builds both the S3 client and the
 * presigner from the same instance, so they share endpoint, region, credentials and URL style.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OssSecretKey implements Serializable {

    /**
     * OSS对外服务的访问域名
     */
    private String endpoint;

    /**
     * 自定义CDN加速域名
     */
    private String customDomain;

    /**
     * 使用路径类型的 URL，例如: https://s3.region.amazonaws.com/bucket/key
     * 禁用后使用 DNS 类型的 URL, 例如: https://bucket.s3.region.amazonaws.com/key
     * 这将导致不一样的预签名URL, 如果你的签名区域设置和终端节点的区域不同, 你需要禁用路径类型的URL.
     * 默认：true
     */
    private Boolean pathStyleAccess = true;

    /**
     * 是否启用 S3 的块编码。
     * 默认：false
     */
    private Boolean chunkedEncodingEnabled = false;

    /**
     * 区域
     */
    private String region;

    /**
     * 访问密钥 accessKeyId
     */
    private String accessKey;

    /*
     * 访问密钥 secretKey
     */
    private String secretKey;

    private String appId;

    /**
     * 自定义 bucket 名
     */
    private String bucketName = "default";
}
