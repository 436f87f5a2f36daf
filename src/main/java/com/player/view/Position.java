package com.player.view;

/**
 * Where the player sits in the page: the rect given to init and how it is fixed there.
 */
public class Position {

    public final int x, y, w, h;
    public final boolean fixed;
    public final String fixOn;

    public Position(int x, int y, int w, int h, boolean fixed, String fixOn) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.fixed = fixed;
        this.fixOn = fixOn;
    }
}
