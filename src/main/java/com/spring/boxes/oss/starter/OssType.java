/*
 * Names the supported storage providers, each with a numeric code and a display label, and looks a
 * provider up by either its name or its code.
 */
package com.spring.boxes.oss.starter;

import java.io.Serializable;
import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum OssType implements Serializable {

    MINIO(1, "MINIO"),

    QINIU(2, "七牛云"),

    QCLOUD(3, "腾讯云"),

    ALIYUN(4, "阿里云");

    private final int value;

    private final String label;

    /**
     * Matches the constant name ignoring case, not the label: "aliyun" gives ALIYUN, while "阿里云"
     * or null gives null.
     */
    public static OssType nameGet(String name) {
        return Arrays.stream(OssType.values()).filter(e -> e.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static OssType valueGet(int value) {
        // Looks a provider up by its numeric code; for example, 3 gives QCLOUD and 0 gives null.
        return Arrays.stream(OssType.values()).filter(e -> e.getValue() == value).findFirst().orElse(null);
    }
}
