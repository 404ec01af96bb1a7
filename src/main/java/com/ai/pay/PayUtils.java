/*
 * Scans network interfaces and their addresses in enumeration order and returns the text form of
 * the first IPv4 address that is not loopback.
 */
package com.ai.pay;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class PayUtils {
    /**
     * 获取移动设备本地IP
     */
    public static String getIpAddress(){
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    //如果不是回环地址
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        //直接返回本地IP地址
                        return inetAddress.getHostAddress();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no interface has such an address or the enumeration throws; callers must
        // handle null.
        return null;

    }
}
