/*
 * Runs on its own thread, calling the session's receiveData and then sleeping
 * NET_DVR_PARAM.LOOP_INTERVAL until stopRequested is set. Exceptions are printed and the loop goes
 * on, so only the stop flag ends it; running marks the loop's lifetime.
 */
package com.mobile.sdk;

public final class RealPlayReceiver implements Runnable {
    private RealPlaySession client;
    public volatile boolean stopRequested;
    public volatile boolean running;

    public RealPlayReceiver(final RealPlaySession client) {
        this.stopRequested = false;
        this.running = false;
        this.client = client;
        this.stopRequested = false;
    }

    public final void run() {
        System.out.println("####################REALPLAY Receiver Start####################");
        this.running = true;
        while (!this.stopRequested) {
            try {
                this.client.receiveData();
                Thread.sleep(NET_DVR_PARAM.LOOP_INTERVAL);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.running = false;
        System.out.println("####################REALPLAY Receiver Stop####################");
    }
}
