package unnamed;

/**
 * Phase of a seckill sale as the list screen last saw it. UNKNOWN is the state before the first
 * countdown tick.
 */
public enum SecKillState {
    UNKNOWN, NOT_START, PROCESSING, END
}
