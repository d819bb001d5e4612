/*
 * Serializable holder for two long ids and one int index, with no behavior of its own.
 */
package com.dw.btime.community.view;

import java.io.Serializable;

public class CommunityIds implements Serializable {

    public long lastId;
    public long startId;
    public int startIndex;
}
