package com.evlalin.user.main;

/**
 * A worker thread whose loop runs until its exit flag is set.
 */
public class BaseThread extends Thread {

    private volatile boolean mExit = true;

    public boolean IsExit() {
        return mExit;
    }

    public void ThreadBegin() {
        mExit = false;
        start();
    }

    public void ThreadEnd() {
        mExit = true;
    }
}
