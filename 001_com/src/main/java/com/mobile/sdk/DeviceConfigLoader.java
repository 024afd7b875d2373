/*
 * Fetches a device's IP channel configuration with one socket request. init must run first: it
 * allocates the header and the 5120-byte receive buffer and binds the NET_DVR whose platform,
 * network type and timeout steer the call. fetchConfig packs a 32-byte request from the caller's
 * address data, connects and sends it, then polls for a 16-byte response header and reads the rest
 * of the packet. When the status word is 1 it unpacks the packet into a NET_DVR_IPPARAMCFG. It
 * returns 0 on success and -1 after recording an error code, and its finally block closes the
 * streams and socket, so each call opens a new connection.
 */
package com.mobile.sdk;

import com.mobile.sdk.util.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class DeviceConfigLoader {
    private NET_DVR device;
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private PacketHeader header;
    private byte[] recvBuffer;
    
    public DeviceConfigLoader() {
        this.device = null;
        this.socket = null;
        this.input = null;
        this.output = null;
        this.header = null;
        this.recvBuffer = null;
    }
    
    /**
     * Must run before fetchConfig, which uses header, recvBuffer and device without checking them;
     * the same header and buffer are reused by every later call.
     */
    public final boolean init(final NET_DVR device) {
        this.header = new PacketHeader();
        if (this.header == null) {
            return false;
        }
        this.recvBuffer = new byte[5120];
        if (this.recvBuffer == null) {
            return false;
        }
        this.device = device;
        return true;
    }
    
    /**
     * Results go into cfg, which must be a NET_DVR_IPPARAMCFG; any other type raises a
     * ClassCastException that the catch turns into error 76 and -1.
     */
    public final int fetchConfig(final UserInfo deviceAddr, final int commandType, final NET_DVR_CFG cfg) {
        try {
            try {
                this.header.packetLength = 32;
                this.header.flags = 0;
                this.header.reserved[0] = 0;
                this.header.reserved[1] = 0;
                this.header.reserved[2] = 0;
                this.header.version = deviceAddr.byProtocolType;
                // The version byte sent is always 99, because this assignment replaces the
                // byProtocolType value set just before.
                this.header.version = 99;
                this.header.commandType = commandType;
                System.arraycopy(deviceAddr.byLocalIP, 0, this.header.sourceIp, 0, 4);
                this.header.sessionId = deviceAddr.iDVRUserID;
                System.arraycopy(deviceAddr.byMACAddr, 0, this.header.macAddress, 0, 6);
                this.header.reserved2[0] = 0;
                this.header.reserved2[1] = 0;
                // Request layout: length at 0, version byte at 4, three reserved bytes at 5, a
                // zero word at 8, command at 12, source IP at 16, session id at 20, MAC at 24 and
                // two reserved bytes at 30, filling exactly 32 bytes.
                final byte[] headerBytes = new byte[32];
                ByteUtil.writeInt(header.packetLength, headerBytes, 0);
                headerBytes[4] = header.version;
                System.arraycopy(header.reserved, 0, headerBytes, 5, 3);
                ByteUtil.writeInt(0, headerBytes, 8);
                ByteUtil.writeInt(header.commandType, headerBytes, 12);
                System.arraycopy(header.sourceIp, 0, headerBytes, 16, 4);
                ByteUtil.writeInt(header.sessionId, headerBytes, 20);
                System.arraycopy(header.macAddress, 0, headerBytes, 24, 6);
                System.arraycopy(header.reserved2, 0, headerBytes, 30, 2);
                if (headerBytes == null) {
                    ErrorCodes.setLastErrorCode(101);
                    return -1;
                }
                String connectionUrl;
                // Only platform type 4096 combined with net type 256 adds the ";interface=wifi"
                // parameter to the connection string; every other combination uses the plain host
                // and port.
                if (this.device.m_iPlatFormType == 4096 && this.device.m_iNetType == 256) {
                    connectionUrl = new StringBuffer("socket://").append(deviceAddr.deviceIp).append(":").append(deviceAddr.devicePort).append(";interface=wifi").toString();
                }
                else {
                    connectionUrl = new StringBuffer("socket://").append(deviceAddr.deviceIp).append(":").append(deviceAddr.devicePort).toString();
                }
                // The third argument asks Connector for timeout exceptions; a failure while
                // opening, writing or reading lands in the catch below and yields error 76.
                this.socket = (SocketConnection)Connector.open(connectionUrl, Connector.READ_WRITE, true);
                this.input = this.socket.openDataInputStream();
                this.output = this.socket.openDataOutputStream();
                this.output.write(headerBytes, 0, headerBytes.length);
                this.output.flush();
                // One polling counter is shared by the header wait and the body read
                int attempts = 0;
                while (true) {
                    ++attempts;
                    // The limit is m_iTimeOutVal / 200 attempts: 5000 gives 25, so waiting and
                    // reading together give up when the counter reaches 25. Any value below 400
                    // gives a limit of 0 or 1, so the first attempt already fails with error 10.
                    if (attempts >= this.device.m_iTimeOutVal / 200) {
                        ErrorCodes.setLastErrorCode(10);
                        return -1;
                    }
                    // The header is read only once all 16 bytes are buffered; otherwise the loop
                    // sleeps 200 ms and polls again.
                    if (this.input.available() >= 16) {
                        final int headerRead = this.input.read(this.recvBuffer, 0, 16);
                        int read = headerRead;
                        // A short header read, even though available() reported enough bytes, is
                        // treated as a receive failure with error 9.
                        if (headerRead == 16) {
                            // The first response word is the total packet length, including the 16
                            // header bytes already read, so the body read continues from offset
                            // 16. A length below 16 or above 5120 makes read throw
                            // IndexOutOfBoundsException, which ends in error 76.
                            final int packetLength = ByteUtil.readInt(this.recvBuffer, 0);
                            while (true) {
                                ++attempts;
                                if (attempts >= this.device.m_iTimeOutVal / 200) {
                                    ErrorCodes.setLastErrorCode(10);
                                    return -1;
                                }
                                // Partial reads add up in read. End of stream (-1) gives error 9,
                                // and each pass that is still short sleeps 100 ms while using up
                                // the shared attempt counter.
                                final int bodyRead = this.input.read(this.recvBuffer, read, packetLength - read);
                                if (bodyRead < 0) {
                                    ErrorCodes.setLastErrorCode(9);
                                    return -1;
                                }
                                read += bodyRead;
                                if (read >= packetLength) {
                                    break;
                                }
                                Thread.sleep(100L);
                            }
                            // The word at offset 8 is the device status; it is passed to
                            // ErrorCodes.setStateForCode, and any value other than 1 returns -1
                            // before cfg is touched.
                            final int status = ByteUtil.readInt(this.recvBuffer, 8);
                            ErrorCodes.setStateForCode(status);
                            if (status != 1) {
                                return -1;
                            }
                            ((NET_DVR_IPPARAMCFG)cfg).m_iSize = ByteUtil.readInt(this.recvBuffer, 16);
                            // Payload: a size word at 16, then 32 device records of 112 bytes from
                            // offset 20 (record 1 starts at 132). The analog-channel bytes sit at
                            // 3604 = 20 + 32 × 112, followed by 32 channel records of 36 bytes
                            // from 3608, ending at 4760 inside the buffer.
                            for (int k = 0; k < 32; ++k) {
                                ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[k].m_iEnable = ByteUtil.readInt(this.recvBuffer, 20 + k * 112);
                                // Within a record: enable word at +0, user name at +4 (32 bytes),
                                // password at +36 (16), IP field at +52 (24), port at +76 (2),
                                // then 34 reserved bytes at +78 that end exactly where the next
                                // record starts.
                                System.arraycopy(this.recvBuffer, 24 + k * 112, ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[k].m_byUserName, 0, 32);
                                System.arraycopy(this.recvBuffer, 56 + k * 112, ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[k].m_byPassword, 0, 16);
                                System.arraycopy(this.recvBuffer, 72 + k * 112, ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[k].m_struIP, 0, 24);
                                final NET_DVR_IPDEVINFO deviceInfo = ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[k];
                                final byte[] buffer = this.recvBuffer;
                                // Each byte is lifted to 0..255 before the two are combined, so
                                // 0x1F and 0x90 give 0x1F × 256 + 0x90 = 8080; values above 32767
                                // turn negative in the short.
                                final int portOffset = 96 + k * 112;
                                // Port is stored big-endian
                                deviceInfo.m_iDVRPort = (short)((short)(((buffer[portOffset] >= 0) ? ((int)buffer[portOffset]) : (((int)buffer[portOffset]) + 256)) << 8) + (short)((buffer[portOffset + 1] >= 0) ? ((int)buffer[portOffset + 1]) : (((int)buffer[portOffset + 1]) + 256)));
                                System.arraycopy(this.recvBuffer, 98 + k * 112, ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[k].byRes, 0, 34);
                            }
                            System.arraycopy(this.recvBuffer, 3604, ((NET_DVR_IPPARAMCFG)cfg).byAnalogChanEnable, 0, 4);
                            // Each channel record holds three single bytes at +0, +1 and +2, then
                            // 33 reserved bytes from +3; record l starts at 3608 + 36 × l.
                            for (int l = 0; l < 32; ++l) {
                                ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[l].m_byEnable = this.recvBuffer[3608 + l * 36];
                                ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[l].m_byIPID = this.recvBuffer[3609 + l * 36];
                                ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[l].m_byChannel = this.recvBuffer[3610 + l * 36];
                                System.arraycopy(this.recvBuffer, 3611 + l * 36, ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[l].m_byRes, 0, 33);
                            }
                            return 0;
                        }
                        else {
                            ErrorCodes.setLastErrorCode(9);
                            return -1;
                        }
                    }
                    else {
                        Thread.sleep(200L);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                ErrorCodes.setLastErrorCode(76);
                return -1;
            }
            finally {
                // This runs after every return and exception, so no stream is kept between calls;
                // an exception thrown while closing escapes through the outer catch.
                if (this.input != null) {
                    this.input.close();
                    this.input = null;
                }
                if (this.output != null) {
                    this.output.close();
                    this.output = null;
                }
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
            }
        }
        catch (Throwable thrown) {
            // Failures while closing propagate unchanged although the method declares no exceptions
            throw DeviceConfigLoader.<RuntimeException>rethrowUnchecked(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so a checked
     * Throwable leaves this method undeclared; the return type exists only so the caller can write
     * throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
