package com.solvilix.biz.web;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.regex.Pattern;

/**
 * Test shadow: InetAddresses.isNumericAddress as on a phone, true only for IP literals.
 * Robolectric's answers true for any name it can resolve ("localhost"), and the OSS SDK then
 * addresses a named endpoint as a bare IP.
 */
@Implements(InetAddresses.class)
public class PhoneInetAddresses {

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    @Implementation
    public static boolean isNumericAddress(String address) {
        return address != null && (IPV4.matcher(address).matches() || address.contains(":"));
    }
}
