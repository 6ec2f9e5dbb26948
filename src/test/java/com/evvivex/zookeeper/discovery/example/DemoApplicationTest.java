/*
 * Boots the demo on a random port against an in-process ZooKeeper, then checks registration,
 * routing, failure on unknown paths, that a management server adds nothing, and deregistration.
 * Every order 1 test needs live registrations, so destroyDeregistersServices runs at order 2.
 */
package com.evvivex.zookeeper.discovery.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.evvivex.utils.IpUtils;
import com.evvivex.zookeeper.discovery.config.ServiceRegistry;

import java.util.List;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.boot.web.servlet.context.ServletWebServerInitializedEvent;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * 示例应用连接真实的 ZooKeeper（curator-test 的 TestingServer）：注册、转发、找不到服务、注销
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DemoApplicationTest {

    @Autowired
    @Qualifier("evvivexDiscoveryRestTemplate")
    private RestTemplate restTemplate;

    @Autowired
    private TestRestTemplate http;

    @Autowired
    private DiscoveryClient discoveryClient;

    @Autowired
    private ServiceRegistry serviceRegistry;

    @LocalServerPort
    private int port;

    @DynamicPropertySource
    static void zookeeper(DynamicPropertyRegistry registry) throws Exception {
        TestingServer server = new TestingServer();
        registry.add("spring.cloud.zookeeper.connect-string", server::getConnectString);
    }

    @Test
    @Order(1)
    void registersOneServicePerPath() {
        // Each path is its own service named application name, two dashes, then the path with
        // slashes turned to dashes; each has one instance at this host and the server port.
        for (String name : new String[] {"demo--v1-hello", "demo--v1-relay"}) {
            List<ServiceInstance> instances = discoveryClient.getInstances(name);
            assertEquals(1, instances.size(), name);
            assertEquals(IpUtils.ip(), instances.get(0).getHost());
            assertEquals(port, instances.get(0).getPort());
        }
    }

    @Test
    @Order(1)
    void routesCallsByPath() {
        // The relay call goes through TestRestTemplate on the real port, so discovery is exercised
        // inside the app.
        assertEquals("hello", restTemplate.getForObject("http://demo/v1/hello", String.class));
        assertEquals("relay hello", http.getForObject("/v1/relay", String.class));
        assertEquals("user 42", restTemplate.getForObject("http://demo/v1/user/42", String.class));
    }

    @Test
    @Order(1)
    void failsForUnregisteredPath() {
        // An unregistered path fails in the client with IllegalStateException naming the service
        // it looked for, not with an HTTP 404.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> restTemplate.getForObject("http://demo/v1/nothing", String.class));
        assertTrue(e.getMessage().contains("demo--v1-nothing"), e.getMessage());
    }

    @Test
    @Order(1)
    void ignoresManagementServer(@Autowired ServletWebServerApplicationContext context) {
        // A spy reporting the management namespace simulates a second web server starting; the
        // registry must add no instance for it, so the count stays at one.
        ServletWebServerApplicationContext management = spy(context);
        when(management.getServerNamespace()).thenReturn("management");
        serviceRegistry.onApplicationEvent(new ServletWebServerInitializedEvent(context.getWebServer(), management));
        assertEquals(1, discoveryClient.getInstances("demo--v1-hello").size());
    }

    @Test
    @Order(2)
    void destroyDeregistersServices() {
        // Calling destroy directly must remove each instance from ZooKeeper while the context
        // stays up.
        serviceRegistry.destroy();
        assertTrue(discoveryClient.getInstances("demo--v1-hello").isEmpty());
    }
}
