/*
 * Checks that the example application's template holds clients for exactly MINIO and ALIYUN and
 * defaults to MINIO.
 */
package com.spring.boxes.oss.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.spring.boxes.oss.starter.OssType;
import com.spring.boxes.oss.starter.client.OssTemplate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class OssExampleApplicationTest {

    @Autowired
    private OssTemplate ossTemplate;

    @Test
    void registrationGivesTheTemplateWithAClientForEachConfiguredType() {
        assertThat(ossTemplate.getOssTypeOssClientMap()).containsOnlyKeys(OssType.MINIO, OssType.ALIYUN);
        // isSameAs compares identity, so the default must be the very client stored in the map,
        // not a second one built from the same settings.
        assertThat(ossTemplate.getOssClient()).isSameAs(ossTemplate.getOssTypeOssClientMap().get(OssType.MINIO));
    }
}
