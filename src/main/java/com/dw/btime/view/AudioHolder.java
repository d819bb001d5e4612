/*
 * Holds only a public long id for an audio entry.
 */
package com.dw.btime.view;

public class AudioHolder {
    public long id;
}
