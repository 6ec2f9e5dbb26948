/*
 * Builds RestTemplate instances backed by a JDK-connection request factory whose timeouts come
 * from RestTemplateProperties. Each call returns a fresh template that reads the property values
 * current at that moment.
 */
package com.evvivex.web.utils;

import com.evvivex.web.config.RestTemplateProperties;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 按照配置创建 RestTemplate
 */
public class RestTemplateCreater {

    private RestTemplateProperties properties;

    public RestTemplateCreater(RestTemplateProperties properties) {
        this.properties = properties;
    }

    /**
     * 创建一个使用配置中超时时间的 RestTemplate
     */
    public RestTemplate restTemplate() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // Both values are milliseconds, matching the unit of the properties; zero means no timeout
        // on the underlying URLConnection.
        factory.setConnectTimeout(properties.getConnectTimeout());
        factory.setReadTimeout(properties.getReadTimeout());
        return new RestTemplate(factory);
    }
}
