/*
 * Registers one Zookeeper service for each Spring MVC request path once the web server is up, so
 * that callers can find a provider by its path. On a web server event outside the management
 * namespace, it reads every handler URL pattern and turns each pattern into a name suffix. It then
 * registers this host's address and port under the application name plus that suffix. Each
 * registration is kept in a list, so destroy can deregister the same objects at shutdown.
 * getVersion is a separate helper that pulls a version segment out of a URL.
 */
package com.evvivex.zookeeper.discovery.config;

import com.evvivex.logger.Ulog;
import com.evvivex.utils.IpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.cloud.zookeeper.discovery.ZookeeperInstance;
import org.springframework.cloud.zookeeper.serviceregistry.ServiceInstanceRegistration;
import org.springframework.cloud.zookeeper.serviceregistry.ZookeeperRegistration;
import org.springframework.cloud.zookeeper.serviceregistry.ZookeeperServiceRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 按照请求地址注册服务
 * 把每个请求地址中的 "/" 替换为 "-" 后拼接到应用名上，各自注册一个独立的服务
 * 调用其他服务的时候就能按照请求地址找到对应的服务了
 */
@Component
public class ServiceRegistry implements ApplicationListener<WebServerInitializedEvent> {
    @Autowired
    private ZookeeperServiceRegistry serviceRegistry;

    /**
     * Filled by registryService4Version and read by destroy; it holds one entry for each register
     * call, in call order.
     */
    private List<ZookeeperRegistration> zkRegistration = new ArrayList<>();

    /**
     * Matches a whole path segment such as v1, v1.2 or v1.2.3: a "v", then digits, then up to two
     * groups of a dot and digits.
     */
    private static Pattern CHK_VERSION = Pattern.compile("v\\d+(\\.\\d+){0,2}");


    private void registryService4Version(ApplicationContext context, int port) {

        Ulog.info("开始按照版本号注册服务");
        // 获取mvc中定义的所有路由
        RequestMappingHandlerMapping mapping = context.getBean(RequestMappingHandlerMapping.class);
        // 获取所有路由
        Map<RequestMappingInfo, HandlerMethod> map = mapping.getHandlerMethods();

        // Not deduplicated: a path mapped by several handlers, e.g. GET and POST on /user, yields
        // the same suffix twice and is registered twice.
        List<String> suffixList = new ArrayList<>();

        for (RequestMappingInfo info : map.keySet()) {
            // 所有的地址
            Set<String> patterns = info.getPatternsCondition().getPatterns();
            // Example: /user/{id}/detail loses everything from "/{" on, leaving /user, which
            // becomes -user; the final name is then app--user, the same form the load-balancer
            // interceptor builds from host plus path.
            for (String url : patterns) {
                // 把地址转换为服务名后缀，带路径变量的地址只取变量之前的部分
                suffixList.add(url.replaceAll("/\\{.*", "").replaceAll("/", "-"));
            }
        }

        String ip = IpUtils.ip();
        // When the utility returns a comma-separated list, only the first address is registered; a
        // comma at index 0 leaves the value unchanged.
        if (ip.indexOf(',') > 0) {
            ip = ip.split(",")[0];
        }

        // 遍历地址信息，按照地址注册服务
        String appName = context.getEnvironment().getProperty("spring.application.name", "application");
        for (String suffix : suffixList) {
            // appName falls back to "application" when spring.application.name is unset; a path of
            // "/" gives the suffix "-" and so the name app--.
            String newName = appName + "-" + suffix;
            Ulog.info("注册信息" + newName);
            ZookeeperRegistration registration = ServiceInstanceRegistration.builder()
                    .defaultUriSpec()
                    .address(ip)
                    .port(port)
                    .name(newName)
                    .payload(new ZookeeperInstance("", appName, new HashMap<>(0)))
                    .build();
            // Recorded so that destroy can pass this same registration object back to deregister.
            zkRegistration.add(registration);

            serviceRegistry.register(registration);
        }
    }

    /**
     * 获取地址中的版本号信息
     */
    public static String getVersion(String url) {
        // Prepending "/" only makes split yield a leading empty element, which never matches; e.g.
        // api/v2/users splits into "", api, v2, users and returns v2, the first matching segment.
        // It returns an empty string when no segment matches.
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        String[] urlArray = url.split("/");

        for (String version : urlArray) {
            if (CHK_VERSION.matcher(version).matches()) {
                return version;
            }
        }

        return "";
    }

    @Override
    public void onApplicationEvent(WebServerInitializedEvent event) {
        // 管理端口等单独的 web 服务启动时不再注册
        if ("management".equals(event.getApplicationContext().getServerNamespace())) {
            return;
        }
        // The port comes from the server that fired the event, so each registration points at the
        // port that server actually bound.
        registryService4Version(event.getApplicationContext(), event.getWebServer().getPort());
    }

    @PreDestroy
    public void destroy() {
        // Deregisters, in registration order, every entry that registryService4Version collected.
        for (ZookeeperRegistration registration : zkRegistration) {
            serviceRegistry.deregister(registration);
        }
    }
}
