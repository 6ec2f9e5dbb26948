/*
 * Holds connect and read timeouts in milliseconds, defaulting to 5000 and 10000 when a key is
 * absent. Spring Boot binds keys under evvivex.rest-template through the setters once this class
 * is registered.
 */
package com.evvivex.web.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * RestTemplate 的配置，时间单位为毫秒
 */
@ConfigurationProperties(prefix = "evvivex.rest-template")
public class RestTemplateProperties {

    /**
     * 连接超时时间
     */
    private int connectTimeout = 5000;

    /**
     * 读取超时时间
     */
    private int readTimeout = 10000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
