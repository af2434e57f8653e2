// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data): one point of a data set, with the
// object the caller attaches to it; only the members the app calls.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
