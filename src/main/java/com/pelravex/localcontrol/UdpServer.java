/*
 * Receives UDP datagrams from devices on two ports, each on a background thread started by its own
 * start method. The broadcast listener reads "Device address" and "Device UID" lines and, once it
 * has both, hands the pair to LocalControlDeviceManager.updateDeviceStatus. The notification
 * listener copies each payload out of its receive buffer. The class is an eagerly created
 * singleton, but startUdpServer builds a separate instance for its own listener and also starts a
 * thread that calls sendAnnounces every ten seconds. Outgoing datagrams go through writeBytes to
 * deviceAddress and devicePort, and through returnPrintMsg to the static serverAddress and
 * serverPort.
 */
package com.pelravex.localcontrol;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

public class UdpServer {
    private static String TAG = UdpServer.class.getName();
    private static UdpServer instance = new UdpServer();
    public static UdpServer getInstance(){ return instance; }
    private UdpServer(){
    }

    static int announcePort = 9876;
    String announceAddress = "226.128.0.1";
    /**
     * These are static, so they are shared by the singleton and the instance that startUdpServer
     * creates; returnPrintMsg reads all three.
     */
    private static String printRetMsgCache;
    private static InetAddress serverAddress;
    private static int serverPort;

    /**
     * Destination for writeBytes. While the address is null, or the port is 0 or negative,
     * writeBytes sends nothing.
     */
    private String deviceAddress = null;
    private int devicePort = 0;

    /**
     * This field, not announcePort, is the port the broadcast listener binds, although both hold
     * the same number.
     */
    private int deviceAddressBroadcastPort = 9876;
    private int deviceNotifyMsgPort = 6000;

    /**
     * Each call starts a new thread. If port 9876 is already bound, the resulting IOException is
     * printed and that thread ends.
     */
    public void startDeviceAddressBroadcastReceiver() {
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    waitForDeviceAddressBroadcast();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        serverThread.start();
    }

    /**
     * Runs forever on the calling thread. One 1024-byte packet is reused for every receive, and
     * each datagram is parsed before the next receive, so longer datagrams are truncated and slow
     * parsing delays the socket.
     */
    private void waitForDeviceAddressBroadcast() throws IOException, SocketException {
        Log.e(TAG, "启动监听UDP端口" + deviceAddressBroadcastPort);
        byte[] messageByte = new byte[1024];
        DatagramPacket packet = new DatagramPacket(messageByte, messageByte.length);

        // The loop ends only when receive throws; the exception goes to the thread's catch block.
        DatagramSocket s = new DatagramSocket(deviceAddressBroadcastPort);
        while (true) {
            s.receive(packet);
            deviceAddressBroadcastReceived(packet);
        }
    }

    private void deviceAddressBroadcastReceived(DatagramPacket packet) {
        byte[] buffer = packet.getData();
        int len = packet.getLength();
        // Decodes only the received length, using the platform default charset, which is UTF-8 on
        // Android.
        String s = new String(buffer, 0, len);
        Log.e(TAG, s);
        String deviceIP = "";
        String deviceUID = "";
        Boolean received_device_ip = false;
        Boolean received_device_uid = false;

        if (StringUtils.isEmpty(s)) {
            return;
        }

        Scanner sc = new Scanner(s);
        {
            try {
                while (sc.hasNextLine()) {
                    String s0 = sc.nextLine();
                    if (s0.startsWith("Device address")) {
                        if (s0.contains(":")) {
                            // Only the text between the first and second colons is kept. A line
                            // such as "Device address:" with nothing after the colon splits into
                            // one element, so index 1 throws and parsing stops.
                            deviceIP = s0.split(":")[1].trim();
                            Log.e(TAG, "address = " + deviceIP);
                            received_device_ip = true;
                        }
                    }
                    if (s0.startsWith("Device UID")) {
                        if (s0.contains(":")) {
                            deviceUID = s0.split(":")[1].trim();
                            Log.e(TAG, "UID = " + deviceUID);
                            received_device_uid = true;
                        }
                    }
                    if (received_device_ip == true && received_device_uid == true) {
                        updateDeviceAddress(deviceUID, deviceIP);
                        received_device_uid = false;
                        received_device_ip = false;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                sc.close();
            }
        }
    }

    private void updateDeviceAddress(String deviceUID, String deviceIP) {
        LocalControlDeviceManager.getInstance().updateDeviceStatus(deviceUID, deviceIP);
    }

    public void startDeviceNotifyMsgReceiver() {
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    waitForDeviceNotifyMsg();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        serverThread.start();
    }

    /**
     * Same loop as the broadcast listener, but on port 6000 with a 64 KiB buffer, which is larger
     * than any UDP payload over IPv4.
     */
    private void waitForDeviceNotifyMsg() throws IOException, SocketException {
        Log.e(TAG, "启动监听UDP端口" + deviceNotifyMsgPort);
        byte[] messageByte = new byte[64 * 1024];
        DatagramPacket packet = new DatagramPacket(messageByte, messageByte.length);

        DatagramSocket s = new DatagramSocket(deviceNotifyMsgPort);
        while (true) {
            s.receive(packet);
            deviceNotifyMsgReceived(packet);
        }
    }

    /**
     * Copies exactly the received bytes, starting at the packet's offset, out of the shared
     * buffer, which the next receive overwrites.
     */
    private void deviceNotifyMsgReceived(DatagramPacket packet) {
        byte[] buffer = new byte[packet.getLength()];
        System.arraycopy(packet.getData(), packet.getOffset(), buffer,0, buffer.length);
    }

    /**
     * Opens a new socket for each call and resolves deviceAddress by name, which can mean a DNS
     * lookup. Any error, including a failed resolution, is printed and the bytes are dropped.
     */
    public void writeBytes(byte[] bytes) {
        if (deviceAddress == null || devicePort <= 0 ){
            return;
        }

        try {
            DatagramSocket sendDataSocket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(deviceAddress), devicePort);
            sendDataSocket.send(packet);
            sendDataSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The printed address and port describe a connected peer; on this unconnected socket they are
     * null and -1.
     */
    private void waitForUdpMsg() throws IOException, SocketException {
        System.out.println("启动监听UDP消息");
        byte[] messageByte = new byte[1024];
        DatagramPacket packet = new DatagramPacket(messageByte, messageByte.length);

        DatagramSocket s = new DatagramSocket(6000);
        while (true) {
            System.out.println("Start listen to address " + s.getInetAddress());
            System.out.println("Start listen to port " + s.getPort());
            s.receive(packet);
            receiveControlCommand(packet);
        }
    }

    /**
     * Static entry point. It builds its own UdpServer for the port 6000 listener, separate from
     * the singleton, plus a thread that calls sendAnnounces and sleeps 10000 ms (10 s) between
     * rounds. An interrupt is printed and the loop continues.
     */
    public static void startUdpServer() {
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UdpServer server = new UdpServer();
                try {
                    server.waitForUdpMsg();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        serverThread.start();

        Thread sendAnnouncesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    sendAnnounces();
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        sendAnnouncesThread.start();
    }

    private void receiveControlCommand(DatagramPacket packet) {
    }

    public static void returnPrintMsg(boolean isSuccess){
        // The reply text is the cached prefix, then "00" on success or "01" on failure, then
        // ",00". For example, a cache of "AB," with success gives "AB,00,00"; a null cache makes
        // the text begin with "null".
        String returnMsg = printRetMsgCache + ((isSuccess)?"00":"01") + ",00";
        byte[] retMsg = returnMsg.getBytes();
        // The socket is closed also when send throws.
        try(DatagramSocket sendDataSocket = new DatagramSocket()){
            DatagramPacket packet = new DatagramPacket(retMsg, retMsg.length, serverAddress, serverPort);
            sendDataSocket.send(packet);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks the network interfaces that are up and report a hardware address, and reads the
     * broadcast address of each IPv4 address. getBroadcast returns null where an address has no
     * broadcast address. A SocketException from the enumeration is printed.
     */
    private static void sendAnnounces() {
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            while (nets.hasMoreElements()) {
                NetworkInterface networkInterface = nets.nextElement();
                if (networkInterface.isUp() && networkInterface.getHardwareAddress() != null) {
                    List<InterfaceAddress> list = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : list) {
                        InetAddress address = interfaceAddress.getAddress();
                        if (address instanceof Inet4Address) {
                            InetAddress destAddress = interfaceAddress.getBroadcast();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
}
