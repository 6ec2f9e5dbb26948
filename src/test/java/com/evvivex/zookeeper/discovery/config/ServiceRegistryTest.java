/*
 * Pins down which path segment ServiceRegistry.getVersion returns: a v with one to three
 * dot-separated numbers, wherever it sits in the path.
 */
package com.evvivex.zookeeper.discovery.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * 地址中版本号的解析
 */
class ServiceRegistryTest {

    @Test
    void getVersionFindsVersionSegment() {
        assertEquals("v1", ServiceRegistry.getVersion("/v1/users"));
        assertEquals("v1.2", ServiceRegistry.getVersion("api/v1.2/users"));
        assertEquals("v1.2.3", ServiceRegistry.getVersion("/api/v1.2.3"));
    }

    @Test
    void getVersionReturnsEmptyWithoutVersionSegment() {
        assertEquals("", ServiceRegistry.getVersion("/api/users"));
        // Four parts or a trailing letter give an empty string, not a partial match.
        assertEquals("", ServiceRegistry.getVersion("/v1.2.3.4"));
        assertEquals("", ServiceRegistry.getVersion("/v1x"));
    }
}
