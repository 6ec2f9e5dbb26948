/*
 * Spring configuration that enables discovery, binds RestTemplateProperties and scans this
 * package, so ServiceRegistry becomes a bean. It also exposes a load-balanced RestTemplate built
 * from those properties; calls made through it use the application name as the URL host.
 */
package com.evvivex.zookeeper.discovery.config;

import com.evvivex.web.config.RestTemplateProperties;
import com.evvivex.web.utils.RestTemplateCreater;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableDiscoveryClient
@AutoConfigureAfter(RestTemplateProperties.class)
@EnableConfigurationProperties(value = {RestTemplateProperties.class})
@ComponentScan(basePackages = {"com.evvivex.zookeeper.discovery.config"})
public class ZookeeperDiscoveryConfig {

    @Autowired
    private RestTemplateProperties restTemplateProperties;

    // Named bean, injected by this qualifier; @LoadBalanced makes Spring Cloud attach its
    // load-balancer interceptor to this template.
    @Bean("evvivexDiscoveryRestTemplate")
    @LoadBalanced
    public RestTemplate restTemplate() {
        return new RestTemplateCreater(restTemplateProperties).restTemplate();
    }
}
