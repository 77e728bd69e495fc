package com.melvevik.lickjungle.bluesconcepts;

/**
 * A point of a lick's trace: the tab's x in image pixels at time t in ms.
 */
public class TracePoint {
    /**
     * Final fields: a point never changes after construction.
     */
    private final int x, t;

    public TracePoint(int x, int t) {
        this.x = x;
        this.t = t;
    }

    public int GetX() {
        return x;
    }

    public int GetT() {
        return t;
    }
}
