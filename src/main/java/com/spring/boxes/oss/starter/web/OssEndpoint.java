/*
 * Each handler maps one HTTP request under /oss onto a single OssTemplate call, taking bucket and
 * object names from the path; uploads arrive as a multipart part named "file".
 */
package com.spring.boxes.oss.starter.web;

import com.spring.boxes.oss.starter.client.OssTemplate;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import software.amazon.awssdk.services.s3.model.Bucket;

/**
 * The template's bucket and object operations over HTTP; it answers names and links, since the
 * SDK's model classes cannot be written as JSON.
 */
@RestController
@RequiredArgsConstructor
@RequestMapping("/oss")
public class OssEndpoint {

    private final OssTemplate ossTemplate;

    @PostMapping("/bucket/{bucketName}")
    public String createBucket(@PathVariable String bucketName) {
        ossTemplate.createBucket(bucketName);
        // Echoes the requested name back as the plain-text body.
        return bucketName;
    }

    @GetMapping("/bucket")
    public List<String> getAllBuckets() {
        return ossTemplate.getAllBuckets().stream().map(Bucket::name).toList();
    }

    @DeleteMapping("/bucket/{bucketName}")
    public void removeBucket(@PathVariable String bucketName) {
        ossTemplate.removeBucket(bucketName);
    }

    @PostMapping("/object/{bucketName}")
    public String createObject(@PathVariable String bucketName, @RequestPart("file") MultipartFile file)
            throws IOException {
        // The key is the filename the client sent, so uploading a file with the same name again
        // writes to the same key.
        String objectName = file.getOriginalFilename();
        // Passes along the part's reported size and content type, so this layer does not buffer
        // the upload.
        ossTemplate.putObject(bucketName, objectName, file.getInputStream(), file.getSize(), file.getContentType());
        return objectName;
    }

    @GetMapping("/object/{bucketName}/{objectName}")
    public String getObjectURL(@PathVariable String bucketName, @PathVariable String objectName,
                               @RequestParam int expires) {
        // expires is a required minute count; Spring rejects a missing or non-numeric value with
        // status 400 before this runs. The body is the signed link.
        return ossTemplate.getObjectURL(bucketName, objectName, expires);
    }

    @DeleteMapping("/object/{bucketName}/{objectName}")
    public void removeObject(@PathVariable String bucketName, @PathVariable String objectName) {
        // Returns no body, so success is a 200 with empty content.
        ossTemplate.removeObject(bucketName, objectName);
    }
}
