/*
 * Builds the 84-byte login request: buildPacket fills the instance fields from its arguments, then
 * serialises them in a fixed layout. Protocol type 1 hashes the user name and password with
 * HMAC-MD5 under the given key. Any other type encodes them with ChecksumEncoder and uses the
 * caller's command and version.
 */
package com.mobile.sdk;

public final class PacketBuilder
{
    private int length;
    private byte type;
    private byte flag;
    private byte[] reserved;
    private int sessionId;
    private int command;
    private int version;
    private byte[] srcAddr;
    private byte[] localIp;
    private byte[] macAddress;
    private byte[] trailer;
    private byte[] username;
    private byte[] password;
    
    public PacketBuilder() {
        this.length = 0;
        this.type = 0;
        this.reserved = new byte[2];
        this.sessionId = 0;
        this.command = 0;
        this.version = 0;
        this.srcAddr = new byte[4];
        this.localIp = new byte[4];
        this.macAddress = new byte[6];
        this.trailer = new byte[2];
        this.username = new byte[32];
        this.password = new byte[16];
    }
    
    /**
     * address needs at least 4 bytes and mac at least 6. key and keyLength are used only for
     * protocol type 1, while requestCommand and requestVersion are used only for the other types,
     * which get type 90.
     */
    public final byte[] buildPacket(final byte protocolType, final String userName, final String userPassword, final int requestCommand, final byte[] address, final byte[] mac, final int requestVersion, final byte[] key, final int keyLength) {
        new ChecksumEncoder();
        final HmacMd5 hmacMd5 = new HmacMd5();
        this.length = 84;
        // Protocol type 1 protects the credentials with HMAC-MD5, otherwise they are checksum-encoded
        if (protocolType == 1) {
            this.type = 99;
            this.flag = 0;
            this.reserved[0] = 0;
            this.reserved[1] = 0;
            this.sessionId = 0;
            this.command = NET_DVR_PARAM.DVR_LOGIN;
            this.version = VersionInfo.sdkVersionV30;
            this.srcAddr[0] = 0;
            this.srcAddr[1] = 0;
            this.srcAddr[2] = 0;
            this.srcAddr[3] = 0;
            System.arraycopy(address, 0, this.localIp, 0, 4);
            System.arraycopy(mac, 0, this.macAddress, 0, 6);
            this.trailer[0] = 0;
            this.trailer[1] = 0;
            final byte[] userDigest = hmacMd5.hmac(userName.getBytes(), userName.getBytes().length, key, keyLength);
            // The digest is 16 bytes long, so only the first 16 of the 32 user-name bytes are
            // written here.
            for (int i = 0; i < userDigest.length; ++i) {
                this.username[i] = userDigest[i];
                if (i >= 31) {
                    break;
                }
            }
            final byte[] passwordDigest = hmacMd5.hmac(userPassword.getBytes(), userPassword.getBytes().length, key, keyLength);
            for (int j = 0; j < passwordDigest.length; ++j) {
                this.password[j] = passwordDigest[j];
                if (j >= 16) {
                    break;
                }
            }
        }
        else {
            this.type = 90;
            this.flag = 0;
            this.reserved[0] = 0;
            this.reserved[1] = 0;
            this.sessionId = 0;
            this.command = requestCommand;
            this.version = requestVersion;
            this.srcAddr[0] = 0;
            this.srcAddr[1] = 0;
            this.srcAddr[2] = 0;
            this.srcAddr[3] = 0;
            System.arraycopy(address, 0, this.localIp, 0, 4);
            System.arraycopy(mac, 0, this.macAddress, 0, 6);
            this.trailer[0] = 0;
            this.trailer[1] = 0;
            // The encoded value is the decimal text of a number whose magnitude is below 2^32, so
            // it has at most 10 digits plus a sign and fits both the 32-byte and the 16-byte
            // field.
            final byte[] userCode = ChecksumEncoder.encodeChecksum(userName.getBytes(), userName.getBytes().length);
            for (int k = 0; k < userCode.length; ++k) {
                this.username[k] = userCode[k];
                if (k >= 31) {
                    break;
                }
            }
            final byte[] passwordCode = ChecksumEncoder.encodeChecksum(userPassword.getBytes(), userPassword.getBytes().length);
            for (int l = 0; l < passwordCode.length; ++l) {
                this.password[l] = passwordCode[l];
                if (l >= 15) {
                    break;
                }
            }
        }
        // Layout: length word at 0, type at 4, reserved bytes at 5 and 6 (these overwrite the zero
        // written at 5), zero word at 8, command at 12, version at 16, source address at 20, local
        // IP at 24, MAC at 28, trailer at 34, user name 36–67 and password 68–83; byte 7 stays 0.
        final byte[] packet = new byte[84];
        ByteUtil.writeInt(this.length, packet, 0);
        packet[4] = this.type;
        packet[5] = 0;
        System.arraycopy(this.reserved, 0, packet, 5, 2);
        ByteUtil.writeInt(0, packet, 8);
        ByteUtil.writeInt(this.command, packet, 12);
        ByteUtil.writeInt(this.version, packet, 16);
        System.arraycopy(this.srcAddr, 0, packet, 20, 4);
        System.arraycopy(this.localIp, 0, packet, 24, 4);
        System.arraycopy(this.macAddress, 0, packet, 28, 6);
        System.arraycopy(this.trailer, 0, packet, 34, 2);
        System.arraycopy(this.username, 0, packet, 36, 32);
        System.arraycopy(this.password, 0, packet, 68, 16);
        return packet;
    }
}
