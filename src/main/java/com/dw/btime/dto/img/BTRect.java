/*
 * Holds a mutable rectangle as four float values, x, y, width and height, each with a getter and a
 * setter. Being primitives, unset values read as 0.0f rather than null, and the setters accept any
 * value, negative sizes included.
 */
package com.dw.btime.dto.img;

import java.io.Serializable;

public class BTRect implements Serializable {

    private static final long serialVersionUID = 1L;

    private float x;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    private float y;

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    private float width;

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    private float height;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
