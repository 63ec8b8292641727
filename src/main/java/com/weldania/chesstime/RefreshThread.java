/*
 * Background loop that, about once a second, posts a refresh of the owner's list adapter and
 * reward banner to the UI thread. setActivity must be called before the first tick, since every
 * post goes through that activity. setStopped(true) ends the loop at its next check.
 */
package com.weldania.chesstime;

class RefreshThread extends Thread {
    final ChessTimeMain owner;

    /**
     * Volatile, so a stop flag set from another thread is seen by the loop.
     */
    private volatile boolean stopped = false;
    ChessTimeMain activity = null;

    RefreshThread(ChessTimeMain owner) {
        this.owner = owner;
    }

    public void setActivity(ChessTimeMain activity) {
        this.activity = activity;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void run() {

        while (!stopped) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {

            }

            // Checked again after the sleep, so a stop during the wait posts no further refresh.
            if (stopped) {
                break;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(owner.listAdapter!=null) {
                        owner.listAdapter.notifyDataSetChanged();
                    }

                    activity.updateRewardBanner();
                }
            });
        }
    }
}
