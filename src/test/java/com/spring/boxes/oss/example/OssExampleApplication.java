package com.spring.boxes.oss.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * An application with the starter on its classpath; it reaches the starter only through the
 * auto-configuration registration.
 */
@SpringBootApplication
public class OssExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(OssExampleApplication.class, args);
    }
}
