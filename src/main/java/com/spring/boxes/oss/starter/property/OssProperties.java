/*
 * Holds OSS settings that Spring Boot binds from properties under the spring.boxes.oss prefix: an
 * on switch, a default client type, and secret keys for each client type.
 */
package com.spring.boxes.oss.starter.property;

import com.spring.boxes.oss.starter.OssSecretKey;
import com.spring.boxes.oss.starter.OssType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ConfigurationProperties(prefix = OssProperties.PREFIX)
public class OssProperties implements Serializable {

    public static final String PREFIX = "spring.boxes.oss";

    /**
     * Starts as true, so it stays on unless set to false.
     */
    private boolean enabled = true;
    private OssType clientDefault;
    /**
     * LinkedHashMap keeps entries in insertion order.
     */
    private Map<OssType, OssSecretKey> client = new LinkedHashMap<>();
}
