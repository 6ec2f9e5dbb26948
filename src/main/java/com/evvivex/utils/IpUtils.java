/*
 * Returns the textual address of the local host, turning a lookup failure into an unchecked
 * IllegalStateException so callers need no throws clause.
 */
package com.evvivex.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 本机地址工具
 */
public class IpUtils {

    /**
     * 获取本机主机名对应的地址，注册服务时使用
     */
    public static String ip() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalStateException("无法获取本机地址", e);
        }
    }
}
