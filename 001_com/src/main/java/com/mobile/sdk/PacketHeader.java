/*
 * Adds nothing to CommandHeader; DeviceConfigLoader fills it to build its request header.
 */
package com.mobile.sdk;

public final class PacketHeader extends CommandHeader
{
    public PacketHeader() {
    }
}
