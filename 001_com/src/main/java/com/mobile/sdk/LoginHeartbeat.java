/*
 * Runs on its own thread and calls the client's LoginHeartBeat at the start and then once every 50
 * loop passes, sleeping NET_DVR_PARAM.LOOP_INTERVAL between passes until stopRequested is set.
 * running stays true while the loop runs and is cleared in finally; any exception ends the thread.
 */
package com.mobile.sdk;

public final class LoginHeartbeat implements Runnable {
    private NET_DVR_LoginEngineer client;
    public volatile boolean stopRequested;
    public volatile boolean running;
    
    public LoginHeartbeat(final NET_DVR_LoginEngineer client) {
        this.client = null;
        this.stopRequested = false;
        this.running = false;
        this.client = client;
    }
    
    @Override
    public final void run() {
        System.out.println("####################LOGIN HEATBEAT Start####################");
        try {
            this.running = true;
            // Starting at 50 means the first pass reaches the threshold and sends a heartbeat at
            // once.
            int tickCount = 50;
            while (!this.stopRequested) {
                ++tickCount;
                if (tickCount >= 50) {
                    this.client.LoginHeartBeat();
                    tickCount = 0;
                }
                Thread.sleep(NET_DVR_PARAM.LOOP_INTERVAL);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.running = false;
        }
        System.out.println("####################LOGIN HEATBEAT Stop####################");
    }
}
