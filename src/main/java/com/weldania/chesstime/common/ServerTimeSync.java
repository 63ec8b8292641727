/*
 * Estimates the server clock on a background thread. It fetches the server date once and stores
 * the offset between server and local time, correcting by half the round trip when that is under 5
 * seconds. requestSync allows only one live thread and, after a successful sync, at most one
 * attempt per hour. getServerNow adds the stored offset, which is 0 before any sync.
 * estimateServerNow and adjustToServer instead use the raw server time and the local time recorded
 * by setOffset.
 */
package com.weldania.chesstime.common;

import java.util.Date;

public class ServerTimeSync extends Thread {

    private static long offset;
    private static long syncedAtLocal = 0;
    private static long serverTimeAtSync = 0;
    private static boolean synced = false;
    private static ServerTimeSync syncThread;
    private static long lastSyncAttempt = 0;

    public static synchronized Date getServerNow() {
        return new Date(System.currentTimeMillis() + offset);
    }

    /**
     * It uses cached adjustement rather than asking server
     */
    public static Date adjustToServer(Date date) {
        
        // Shifts the date by serverTimeAtSync minus syncedAtLocal, since the two current-time
        // reads cancel. Unlike the offset, this shift has no half round-trip correction.
        if (syncedAtLocal==0)
            return date;
        
        //Calculate server TimeDiff for when last synced
        long timeDiffAtSync = serverTimeAtSync - System.currentTimeMillis();
        
        //How long ago was last sync
        long timeSinceSync =  System.currentTimeMillis() - syncedAtLocal;  
    
        //Estimate local time diff now
        long now = date.getTime() + timeDiffAtSync + timeSinceSync;
        
        return new Date(now);
    }
        
    private synchronized static void setOffset(long offset) {
        synced = true;
        ServerTimeSync.offset = offset;
        ServerTimeSync.syncedAtLocal = System.currentTimeMillis();
    }

    public static Date estimateServerNow() {
        // Simplifies to serverTimeAtSync plus the local time elapsed since setOffset. If the
        // server reported 10:00:00, then 30 seconds later the estimate is 10:00:30. Before any
        // sync it returns the local time.
        if (syncedAtLocal==0)
            return new Date();
        
        //Calculate server TimeDiff for when last synced
        long timeDiffAtSync = serverTimeAtSync - System.currentTimeMillis();
        
        //How long ago was last sync
        long timeSinceSync =  System.currentTimeMillis() - syncedAtLocal;  
    
        //Estimate local time diff now
        long now = System.currentTimeMillis() + timeDiffAtSync + timeSinceSync;
        
        return new Date(now);
    }
    
    public static synchronized void requestSync() {
        
        ChessClient client = ChessClient.getInstance();
        if (client.isConnected() == false) {
            return;
        }
        if (syncThread != null && syncThread.isAlive()) {
            return;
        }
        // Once a sync has succeeded, further requests within an hour of the last attempt are
        // ignored. Until then every request may start a thread.
        if (synced && (System.currentTimeMillis() - (1000*60*60) < lastSyncAttempt)) {
            return;
        }
        lastSyncAttempt = System.currentTimeMillis();
        syncThread = new ServerTimeSync();
        syncThread.start();
    }

    public void run() {
        long rttMin = Long.MAX_VALUE;
        // The loop runs a single pass. rttMin lets a pass update the offset only when its round
        // trip is shorter than every earlier one.
        for (int x = 0; x < 1; x++) {
            try {
                ChessClient client = ChessClient.getInstance();
                if (client.isConnected() == false) {
                    break;
                }
                long now = System.currentTimeMillis();
                ServerResponse resp = client.get("/jlogin/serverDate");
                long rtt = System.currentTimeMillis() - now;
                if (resp.isSuccess() && rtt < rttMin) {
                    // The server time comes as text in the response message. A parse failure lands
                    // in the outer catch and ends the sync.
                    long serverTime = AppUtils.parseDate(resp.getMessage()).getTime() ;
                    serverTimeAtSync = serverTime;
                    // Adds half the round trip when it is under 5 seconds, so a 400 ms round trip
                    // adds 200 ms. Slower replies are used without correction.
                    if (rtt < (1000 * 5)) {
                        serverTime = serverTime + (rtt / 2);
                    }
                    setOffset(serverTime - System.currentTimeMillis() );
        
                    rttMin = rtt;
                }
                try {
                    // Keeps the thread alive for 2 more seconds, and requestSync declines to start
                    // another thread in that time.
                    Thread.sleep(1000 * 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Logger.logDebug("ServerTimeAdjuster", "Error: " + e.getMessage());
                break;
            }
        }
        
    }

}
