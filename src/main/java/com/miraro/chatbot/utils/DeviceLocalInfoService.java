/*
 * A singleton whose getters each look up system services fresh through the current
 * ChatServiceActivity's application context. It keeps no state, so every value reflects the moment
 * of the call. When no activity is set, context() returns null and each getter falls back to an
 * empty string. The exception is getIP, which reads the network interfaces directly and needs no
 * context.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.miraro.chatbot.view.ChatServiceActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network as the ping report describes it: its addresses, carrier, Wi-Fi and network
 * type. A value that can't be read is "".
 */
public class DeviceLocalInfoService {

    private static class LazyHolder {
        private static final DeviceLocalInfoService instance = new DeviceLocalInfoService();
    }

    public static DeviceLocalInfoService getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Returns null instead of failing when no activity is set; every service lookup checks for
     * that.
     */
    private Context context() {
        return ChatServiceActivity.getActivity() == null ? null : ChatServiceActivity.getActivity().getApplicationContext();
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    public String getIP() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down and loopback interfaces are skipped. The order is whatever the system
                // lists, so with Wi-Fi and mobile both up, either address may come first.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over; an interface that has only IPv6 addresses
                    // leads on to the next interface.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The address the internet sees can only be told by a server; the help desk server takes it
     * from the request, so the device reports "".
     */
    public String getNetIp() {
        return "";
    }

    public String getCarrier() {
        TelephonyManager tm = telephony();
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /** MCC and MNC. */
    public String getCarrierCode() {
        TelephonyManager tm = telephony();
        return tm == null || tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
    }

    public String getWifi() {
        WifiInfo info = wifiInfo();
        // Android wraps an SSID that decodes as UTF-8 in double quotes; those quotes are stripped
        // here.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /** The access point's BSSID. */
    public String getWifiCode() {
        WifiInfo info = wifiInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public String getNetworkType() {
        Context context = context();
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * The MAC address of the Wi-Fi gateway, from the ARP table.
     */
    public String getWifiGatewayMac() {
        Context context = context();
        WifiManager wifi = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getDhcpInfo() == null) {
            return "";
        }
        int gw = wifi.getDhcpInfo().gateway;
        // The DHCP gateway int holds the address's first byte in its low bits, so 0x0101A8C0
        // becomes 192.168.1.1. The mask after each shift also clears the sign bits.
        String gateway = (gw & 0xff) + "." + (gw >> 8 & 0xff) + "." + (gw >> 16 & 0xff) + "." + (gw >> 24 & 0xff);
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Rows are split on runs of whitespace. The first column is the IP address and the
                // fourth is the hardware address, and the header row never equals an IP address.
                String[] columns = line.trim().split("\\s+");
                if (columns.length > 3 && columns[0].equals(gateway)) {
                    return columns[3];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private TelephonyManager telephony() {
        Context context = context();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiInfo wifiInfo() {
        Context context = context();
        WifiManager wifi = context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }
}
