/*
 * Runs the template against a live S3-compatible service set by the test application's properties.
 * It covers buckets, objects, prefix listings, signed and unsigned links, routing by storage type,
 * construction from properties and type lookup. The send helper, which the endpoint test reuses,
 * makes a raw HTTP call on a link and fails on any status outside 200 to 299.
 */
package com.spring.boxes.oss.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.spring.boxes.oss.starter.OssSecretKey;
import com.spring.boxes.oss.starter.OssType;
import com.spring.boxes.oss.starter.client.OssFactory;
import com.spring.boxes.oss.starter.client.OssTemplate;
import com.spring.boxes.oss.starter.property.OssProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.S3Object;

@SpringBootTest
class OssTemplateTest {

    @Autowired
    private OssTemplate ossTemplate;

    @Autowired
    private OssProperties ossProperties;

    @TempDir
    private Path dir;

    @Test
    void buckets() {
        ossTemplate.createBucket("buckets");
        // The second create must succeed quietly, since the bucket already exists.
        ossTemplate.createBucket("buckets");
        assertThat(ossTemplate.headBucket("buckets")).isTrue();
        assertThat(ossTemplate.headBucket("absent")).isFalse();
        assertThat(ossTemplate.getAllBuckets()).extracting(Bucket::name).contains("buckets");
        assertThat(ossTemplate.getBucket("buckets")).isPresent();
        assertThat(ossTemplate.getBucket("absent")).isEmpty();
        ossTemplate.removeBucket("buckets");
        assertThat(ossTemplate.headBucket("buckets")).isFalse();
    }

    @Test
    void objects() throws IOException {
        ossTemplate.createBucket("objects");
        // No content type is given, so the octet-stream default is checked below.
        ossTemplate.putObject("objects", "a.bin", stream("one"));
        ossTemplate.putObject("objects", "b.txt", "text/plain", stream("two"));
        // The size 5 matches the five bytes of "three"; a non-blank ETag shows the service's
        // response came back.
        assertThat(ossTemplate.putObject("objects", "c.txt", stream("three"), 5, "text/html").eTag()).isNotBlank();
        HeadObjectResponse info = ossTemplate.getObjectInfo("objects", "a.bin");
        // "one" is three bytes, so the stored length shows the whole stream was sent.
        assertThat(info.contentLength()).isEqualTo(3);
        assertThat(info.contentType()).isEqualTo("application/octet-stream");
        assertThat(ossTemplate.getObjectInfo("objects", "b.txt").contentType()).isEqualTo("text/plain");
        assertThat(ossTemplate.getObject("objects", "c.txt").readAllBytes()).isEqualTo(bytes("three"));
        // Two chained streams have no known length, so this shows an unsized upload reads to the
        // real end: "se" plus "quence" gives "sequence".
        ossTemplate.putObject("objects", "d.txt", new SequenceInputStream(stream("se"), stream("quence")));
        assertThat(ossTemplate.getObject("objects", "d.txt").readAllBytes()).isEqualTo(bytes("sequence"));
        ossTemplate.removeObject("objects", "c.txt");
        // After deletion, a head request must fail with status 404.
        assertThatThrownBy(() -> ossTemplate.getObjectInfo("objects", "c.txt"))
                .isInstanceOfSatisfying(S3Exception.class, e -> assertThat(e.statusCode()).isEqualTo(404));
    }

    @Test
    void listingByPrefixIsRecursiveOrOneLevel() throws IOException {
        ossTemplate.createBucket("listing");
        ossTemplate.putObject("listing", "docs/top.txt", stream("top"));
        ossTemplate.putObject("listing", "docs/deep/nested.txt", stream("nested"));
        // The recursive listing returns keys at every depth below "docs/"; the one-level listing
        // keeps only the key directly under it.
        assertThat(ossTemplate.getAllObjectsByPrefix("listing", "docs/", true)).extracting(S3Object::key)
                .containsExactlyInAnyOrder("docs/top.txt", "docs/deep/nested.txt");
        assertThat(ossTemplate.getAllObjectsByPrefix("listing", "docs/", false)).extracting(S3Object::key)
                .containsExactly("docs/top.txt");
    }

    @Test
    void signedLinksWorkOverHttpAndTheUnsignedLinkIsTheEndpointsUrl() throws Exception {
        ossTemplate.createBucket("links");
        ossTemplate.putObject("links", "get.txt", stream("signed"));
        assertThat(send("GET", ossTemplate.getObjectURL("links", "get.txt", 5), "")).isEqualTo("signed");
        // The PUT link lets a plain HTTP client write "sent" without credentials, and the template
        // reads it back.
        send("PUT", ossTemplate.getPutObjectURL("links", "put.txt", Duration.ofMinutes(5)), "sent");
        assertThat(ossTemplate.getObject("links", "put.txt").readAllBytes()).isEqualTo(bytes("sent"));
        // The DELETE link removes the object, so a listing with prefix "put" comes back empty.
        send("DELETE", ossTemplate.getObjectURL("links", "put.txt", 5, "DELETE"), "");
        assertThat(ossTemplate.getAllObjectsByPrefix("links", "put", true)).isEmpty();
        // PATCH has no case in the link switch and must be rejected.
        assertThatIllegalArgumentException().isThrownBy(() -> ossTemplate.getObjectURL("links", "get.txt", 5, "PATCH"));
        // The expected link includes the bucket, so the MINIO client must have no custom domain
        // and builds the link from its endpoint.
        assertThat(ossTemplate.getObjectURL("links", "get.txt")).isEqualTo("http://127.0.0.1:9000/links/get.txt");
    }

    @Test
    void typedOperationsGoToThatTypesClientAndRefuseOthers() {
        // The expected link shows the ALIYUN settings carry a custom domain, so the link is that
        // domain plus the key, without the bucket.
        assertThat(ossTemplate.getObjectURL(OssType.ALIYUN, "links", "get.txt")).isEqualTo("https://cdn.example.com/get.txt");
        // QINIU has no configured client here, and a null type is refused the same way.
        assertThatIllegalArgumentException().isThrownBy(() -> ossTemplate.getAllBuckets(OssType.QINIU));
        assertThatIllegalArgumentException().isThrownBy(() -> ossTemplate.getAllBuckets(null));
    }

    @Test
    void settingsAreRefusedWhenEmptyAndTheDefaultFallsBackToTheFirstBuiltClient() {
        // Null properties, properties without clients and a null secret key are all refused.
        assertThatIllegalArgumentException().isThrownBy(() -> new OssTemplate(null));
        assertThatIllegalArgumentException().isThrownBy(() -> new OssTemplate(new OssProperties()));
        assertThatIllegalArgumentException().isThrownBy(() -> OssFactory.newOssClient(null));
        OssSecretKey key = ossProperties.getClient().get(OssType.MINIO);
        Map<OssType, OssSecretKey> clients = new LinkedHashMap<>();
        // A null key is skipped rather than refused, leaving QINIU and ALIYUN. The LinkedHashMap
        // keeps insertion order, so QINIU is the first built client.
        clients.put(OssType.MINIO, null);
        clients.put(OssType.QINIU, key);
        clients.put(OssType.ALIYUN, key);
        // MINIO is named as the default but has no client, so the template falls back to QINIU.
        OssTemplate fallback = new OssTemplate(new OssProperties(true, OssType.MINIO, clients));
        assertThat(fallback.getOssTypeOssClientMap()).containsOnlyKeys(OssType.QINIU, OssType.ALIYUN);
        assertThat(fallback.getOssClient()).isSameAs(fallback.getOssTypeOssClientMap().get(OssType.QINIU));
        // When the named default has a client, that client is used even though it was not built
        // first.
        OssTemplate chosen = new OssTemplate(new OssProperties(true, OssType.ALIYUN, clients));
        assertThat(chosen.getOssClient()).isSameAs(chosen.getOssTypeOssClientMap().get(OssType.ALIYUN));
    }

    @Test
    void typesAreFoundByNameIgnoringCaseOrByValue() {
        // Name lookup ignores case, and a string that matches no constant name gives null.
        assertThat(OssType.nameGet("minio")).isEqualTo(OssType.MINIO);
        assertThat(OssType.nameGet("七牛云")).isNull();
        // Value lookup maps 4 to ALIYUN and gives null for 0.
        assertThat(OssType.valueGet(4)).isEqualTo(OssType.ALIYUN);
        assertThat(OssType.valueGet(0)).isNull();
    }

    static String send(String method, String url, String body) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        // The response body becomes the assertion's description, so a failure shows the service's
        // error text.
        assertThat(response.statusCode()).as(response.body()).isBetween(200, 299);
        return response.body();
    }

    /** A file's stream, which like an upload's cannot be reset. */
    private InputStream stream(String content) throws IOException {
        // Writes the content to a temporary file named after it and opens a plain file stream, so
        // equal contents in one test would share a file.
        return Files.newInputStream(Files.writeString(dir.resolve(content), content));
    }

    private static byte[] bytes(String content) {
        // UTF-8 matches the charset Files.writeString uses, so the expected bytes equal the
        // written ones.
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
