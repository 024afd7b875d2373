package com.mobile.sdk;

public final class PacketHeader extends BasePacketHeader
{
    public PacketHeader() {
    }
}
