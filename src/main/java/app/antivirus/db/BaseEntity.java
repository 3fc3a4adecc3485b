/*
 * Holds in-memory status and dirty flags for entities; Room ignores both fields, so neither is
 * persisted.
 */
package app.antivirus.db;

import androidx.room.Ignore;

public abstract class BaseEntity {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_DEFAULT = 3;

    @Ignore
    public int status = STATUS_DEFAULT;

    @Ignore
    public boolean dirty = false;

}
