package com.telsarix.v3esandroid.appblock;

/**
 * Whether the app-lock screen is up (lock) or not (unlock); the two instances are compared with ==.
 */
public class BlockMode {
    private static final BlockMode LOCK = new BlockMode();
    private static final BlockMode UNLOCK = new BlockMode();

    private BlockMode() {
    }

    public static BlockMode lockMode() {
        return LOCK;
    }

    public static BlockMode unlockMode() {
        return UNLOCK;
    }
}
