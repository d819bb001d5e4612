package com.dw.btime.util.growth;

/** The scale a growth graph is drawn at. */
public enum GrowthScratch {
    GFINE
}
