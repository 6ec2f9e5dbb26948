/*
 * Runs a small web app whose endpoints answer directly, except /v1/relay, which calls /v1/hello
 * again through the discovery-aware RestTemplate.
 */
package com.evvivex.zookeeper.discovery.example;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * 示例应用：只靠 spring.factories 引入本库，每个地址各自注册为一个服务
 */
@SpringBootApplication
@RestController
public class DemoApplication {

    @Autowired
    @Qualifier("evvivexDiscoveryRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Supplies the host part of the relay URL; with no default given, startup fails if the
     * property is missing.
     */
    @Value("${spring.application.name}")
    private String appName;

    public static void main(String[] args) {
        SpringApplication.run(DemoApplication.class, args);
    }

    @GetMapping("/v1/hello")
    public String hello() {
        return "hello";
    }

    @GetMapping("/v1/user/{name}")
    public String user(@PathVariable String name) {
        return "user " + name;
    }

    /**
     * 通过 ZooKeeper 中 /v1/hello 的服务转发调用
     */
    @GetMapping("/v1/relay")
    public String relay() {
        // The host is the application name, not a network host; the qualified template pairs it
        // with the path to find the registered service, so in the test demo plus /v1/hello leads
        // to demo--v1-hello.
        return "relay " + restTemplate.getForObject("http://" + appName + "/v1/hello", String.class);
    }
}
