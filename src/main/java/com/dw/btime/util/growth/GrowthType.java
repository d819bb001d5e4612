package com.dw.btime.util.growth;

/** Which growth curve: height, weight or head size, for a boy (B) or a girl (G). */
public enum GrowthType {
    GHEIGHT_B, GHEIGHT_G, GWEIGHT_B, GWEIGHT_G, GHEAD_B, GHEAD_G
}
