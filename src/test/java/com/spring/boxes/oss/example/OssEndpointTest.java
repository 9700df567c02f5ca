/*
 * Checks the endpoint end to end through the full application against the configured storage
 * service. It then runs the auto-configuration alone with a mocked template, to test when the
 * endpoint is created and which template it uses.
 */
package com.spring.boxes.oss.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.spring.boxes.oss.starter.OssAutoConfiguration;
import com.spring.boxes.oss.starter.client.OssTemplate;
import com.spring.boxes.oss.starter.web.OssEndpoint;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import software.amazon.awssdk.services.s3.model.Bucket;

@SpringBootTest
class OssEndpointTest {

    @Autowired
    private WebApplicationContext context;

    @Test
    void endpointServesBucketsObjectsAndLinks() throws Exception {
        // Builds MockMvc over the running web context, so requests go through the real controller
        // mappings without an HTTP server.
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        mvc.perform(post("/oss/bucket/endpoint")).andExpect(content().string("endpoint"));
        mvc.perform(get("/oss/bucket")).andExpect(jsonPath("$").value(hasItem("endpoint")));
        // The part name must be "file" to match the handler, and the original filename becomes the
        // object key.
        mvc.perform(multipart("/oss/object/endpoint")
                        .file(new MockMultipartFile("file", "hello.txt", "text/plain", "hello".getBytes())))
                .andExpect(content().string("hello.txt"));
        // expires=5 asks for a five-minute link. The body is the bare link, which is then fetched
        // with a real HTTP request outside MockMvc to show the signature works.
        String link = mvc.perform(get("/oss/object/endpoint/hello.txt").param("expires", "5"))
                .andReturn().getResponse().getContentAsString();
        assertThat(OssTemplateTest.send("GET", link, "")).isEqualTo("hello");
        // The object goes first because the storage service refuses to delete a bucket that still
        // holds objects.
        mvc.perform(delete("/oss/object/endpoint/hello.txt")).andExpect(status().isOk());
        mvc.perform(delete("/oss/bucket/endpoint")).andExpect(status().isOk());
        mvc.perform(get("/oss/bucket")).andExpect(jsonPath("$").value(not(hasItem("endpoint"))));
    }

    @Test
    void endpointIsOnOnlyWhenEnabledAndServesThroughTheApplicationsOwnTemplate() {
        OssTemplate own = mock(OssTemplate.class);
        when(own.getAllBuckets()).thenReturn(List.of(Bucket.builder().name("own").build()));
        // The application supplies its own template under another bean name. The first run expects
        // exactly one template, so the auto-configuration must not add a second.
        WebApplicationContextRunner runner = new WebApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(OssAutoConfiguration.class))
                .withBean("myOssTemplate", OssTemplate.class, () -> own);
        runner.run(context -> assertThat(context).hasSingleBean(OssTemplate.class).doesNotHaveBean(OssEndpoint.class));
        // With the flag on, the endpoint answers "own" from the mocked listing, which shows it
        // serves through the application's template.
        runner.withPropertyValues("spring.boxes.oss.http.enable=true")
                .run(context -> assertThat(context.getBean(OssEndpoint.class).getAllBuckets()).containsExactly("own"));
    }
}
