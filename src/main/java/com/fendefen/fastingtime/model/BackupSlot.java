package com.fendefen.fastingtime.model;

import org.joda.time.DateTime;

/**
 * One of the cloud backup slots: whether it holds a backup, its number (1..3), the stored
 * database's version, the backup file's path in Storage and when it was made.
 */
public class BackupSlot {
    public boolean used;
    public int slotNumber;
    public long databaseVersion;
    public String file;
    public DateTime timestamp;
}
