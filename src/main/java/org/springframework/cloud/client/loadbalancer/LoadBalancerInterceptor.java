/*
 * Intercepts calls made through a load-balanced RestTemplate and maps the request host and path
 * onto the path-based service names that ServiceRegistry registers. It asks the LoadBalancerClient
 * for an instance under the longest matching path prefix. It then executes the request, wrapped by
 * the request factory, against that instance.
 */
package org.springframework.cloud.client.loadbalancer;

import java.io.IOException;
import java.net.URI;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.Assert;

/**
 * 与原版的 {@link LoadBalancerInterceptor} 作了一点修改
 * 服务是按照请求地址注册的，所以按照主机名加请求地址来获取服务
 */
public class LoadBalancerInterceptor implements ClientHttpRequestInterceptor {

    private LoadBalancerClient loadBalancer;

    private LoadBalancerRequestFactory requestFactory;

    public LoadBalancerInterceptor(LoadBalancerClient loadBalancer,
                                   LoadBalancerRequestFactory requestFactory) {
        this.loadBalancer = loadBalancer;
        this.requestFactory = requestFactory;
    }

    public LoadBalancerInterceptor(LoadBalancerClient loadBalancer) {
        // Builds the default request factory from the same client.
        this(loadBalancer, new LoadBalancerRequestFactory(loadBalancer));
    }

    @Override
    public ClientHttpResponse intercept(final HttpRequest request, final byte[] body,
                                        final ClientHttpRequestExecution execution) throws IOException {
        final URI originalUri = request.getURI();
        final String serviceName = originalUri.getHost() + "-" + originalUri.getPath().replaceAll("/", "-");
        Assert.state(serviceName != null, "Request URI does not contain a valid hostname: " + originalUri);
        // 带路径变量的地址按变量之前的部分注册，找不到服务时逐级去掉最后一段再找
        String path = originalUri.getPath();
        String name;
        ServiceInstance instance;
        while ((instance = this.loadBalancer.choose(name = originalUri.getHost() + "-" + path.replaceAll("/", "-"))) == null
                && path.lastIndexOf('/') > 0) {
            path = path.substring(0, path.lastIndexOf('/'));
        }
        if (instance != null) {
            return this.loadBalancer.execute(name, instance, requestFactory.createRequest(request, body, execution));
        }
        // No prefix found an instance, so the two-argument execute chooses an instance for the
        // full-path name by itself.
        return this.loadBalancer.execute(serviceName, requestFactory.createRequest(request, body, execution));
    }

}
