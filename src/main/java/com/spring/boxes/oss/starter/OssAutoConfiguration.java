/*
 * Registers the storage beans: an OssTemplate built from the bound OssProperties and, in web
 * applications that ask for it, an HTTP endpoint that wraps that template.
 */
package com.spring.boxes.oss.starter;

import com.spring.boxes.oss.starter.client.OssTemplate;
import com.spring.boxes.oss.starter.property.OssProperties;
import com.spring.boxes.oss.starter.web.OssEndpoint;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
@EnableConfigurationProperties({OssProperties.class})
public class OssAutoConfiguration {

    // Bound from configuration through @EnableConfigurationProperties and supplied by the
    // constructor that Lombok generates for final fields.
    private final OssProperties ossProperties;

    // The bean is skipped when the application already defines an OssTemplate, and that bean is
    // then the one injected everywhere, including into the endpoint below.
    @Bean
    @ConditionalOnMissingBean
    public OssTemplate ossTemplate() {
        return new OssTemplate(this.ossProperties);
    }

    // The endpoint is created only in a web application where spring.boxes.oss.http.enable is
    // exactly true; an absent property or any other value leaves it out.
    @ConditionalOnWebApplication
    @ConditionalOnProperty(prefix = "spring.boxes.oss", name = "http.enable", havingValue = "true")
    @Bean
    public OssEndpoint ossEndpoint(OssTemplate ossTemplate) {
        // The endpoint gets the container's template bean, whichever name the application gave it.
        return new OssEndpoint(ossTemplate);
    }
}
