/*
 * Reads and writes an SQLite file named unified.db in the app's database directory, which this
 * class opens but never creates. Each public method opens its own handle, read-only for queries
 * and read-write for widget changes, and closes it before returning, so no connection is kept
 * between calls. Rows from the fasts and widgets tables become Fast and Widget objects through the
 * two cursor mappers, which the list and lookup queries call once per row. Every query and write
 * method catches its own failures and returns null, false or nothing instead of throwing.
 */
package com.fendefen.fastingtime.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendefen.fastingtime.models.Fast;
import com.fendefen.fastingtime.models.Widget;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;

public class AppDatabase {
    /**
     * Used only to resolve the database file's path.
     */
    private Context context;

    public AppDatabase(Context context) {
        this.context = context;
    }

    /**
     * Opens a fresh read-only handle on every call, which the caller must close; with no create
     * flag, opening throws when the file does not exist.
     */
    private SQLiteDatabase getDb() {
        File file = getDbFile();
        return SQLiteDatabase.openDatabase(file.getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READONLY);
    }

    private File getDbFile() {
        String dbPath = "unified.db";
        return context.getDatabasePath(dbPath);
    }

    /**
     * Same file as getDb but writable; again no create flag, so it never makes the file or its
     * tables.
     */
    private SQLiteDatabase getWritableDb() {
        File file = getDbFile();
        return SQLiteDatabase.openDatabase(file.getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Ids are paired by array index, and each pair is its own UPDATE, run in order with no
     * transaction. Each row first takes its new id negated and a last UPDATE turns them positive,
     * so a new id equal to a later old id neither moves a remapped row again nor collides. If
     * newWidgetIds is shorter, the loop throws part way and the pairs before it keep negated ids.
     */
    public void RemapWidgetIDs(int[] oldWidgetIds, int[] newWidgetIds) {
        // Try-with-resources closes the handle even when the loop throws, and the empty catch then
        // swallows the error, so a caller cannot tell a partial remap from a complete one.
        try (SQLiteDatabase db = getWritableDb()) {

            for (int i = 0; i < oldWidgetIds.length; i++) {
                int oldId = oldWidgetIds[i];
                int newId = newWidgetIds[i];

                ContentValues values = new ContentValues();
                values.put("id", -newId);
                String[] args = new String[1];
                args[0] = "" + oldId;

                String where = "id = ?";
                db.update("widgets", values, where, args);
            }

            db.execSQL("UPDATE widgets SET id = -id WHERE id < 0");
        } catch (Exception ex) {
        }
    }

    /**
     * The other methods open this file and fall into their catch blocks when it is absent, so this
     * is the check to make before relying on them.
     */
    public boolean isUnified() {
        return getDbFile().exists();
    }

    /**
     * Maps the cursor's current row, which the caller must already have positioned;
     * getColumnIndexOrThrow throws IllegalArgumentException when a named column is absent. The
     * date column is read as epoch milliseconds and shown in the device's current zone, and
     * started is true only for the stored value 1.
     */
    public Fast cursorToFast(Cursor cursor) {
        Fast fast = new Fast();
        fast.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        fast.index = cursor.getInt(cursor.getColumnIndexOrThrow("sortOrder"));
        fast.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        fast.duration = cursor.getDouble(cursor.getColumnIndexOrThrow("duration"));
        fast.background = cursor.getString(cursor.getColumnIndexOrThrow("background"));
        fast.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        fast.iconCodePoint = cursor.getInt(cursor.getColumnIndexOrThrow("iconCodePoint"));
        fast.darkness = cursor.getDouble(cursor.getColumnIndexOrThrow("darkness"));
        long dateTicks = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        fast.date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dateTicks),
                ZoneId.systemDefault());
        fast.darknessColor = cursor.getString(cursor.getColumnIndexOrThrow("darknessColor"));
        fast.displayMode = cursor.getString(cursor.getColumnIndexOrThrow("displayMode"));
        fast.font = cursor.getInt(cursor.getColumnIndexOrThrow("font"));
        fast.fontColor = cursor.getString(cursor.getColumnIndexOrThrow("fontColor"));
        fast.scale = cursor.getDouble(cursor.getColumnIndexOrThrow("scale"));
        fast.fontWeight = cursor.getInt(cursor.getColumnIndexOrThrow("fontWeight"));
        fast.headingMode = cursor.getString(cursor.getColumnIndexOrThrow("headingMode"));
        fast.textHeading = cursor.getString(cursor.getColumnIndexOrThrow("textHeading"));
        fast.unit = cursor.getString(cursor.getColumnIndexOrThrow("unitOption"));
        fast.started = cursor.getInt(cursor.getColumnIndexOrThrow("started")) == 1;
        return fast;
    }

    /**
     * Same per-row mapping for widgets; each flag column is true only when it holds exactly 1.
     */
    public Widget cursorToWidget(Cursor cursor) {
        Widget widget = new Widget();
        widget.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        widget.eventId = cursor.getString(cursor.getColumnIndexOrThrow("fastId"));
        widget.display = cursor.getString(cursor.getColumnIndexOrThrow("display"));
        widget.tint = cursor.getInt(cursor.getColumnIndexOrThrow("tint"));
        widget.showName = cursor.getInt(cursor.getColumnIndexOrThrow("showName")) == 1;
        widget.showBackground = cursor.getInt(cursor.getColumnIndexOrThrow("showBackground")) == 1;
        widget.displayDecimals = cursor.getInt(cursor.getColumnIndexOrThrow("displayDecimals")) == 1;
        widget.scale = cursor.getInt(cursor.getColumnIndexOrThrow("scale"));
        return widget;
    }

    /**
     * A null where clause matches every row, so the table is emptied.
     */
    public void deleteAllWidgets() {
        try {
            SQLiteDatabase db = getWritableDb();

            db.delete("widgets", null, null);
            db.close();
        } catch (Exception ex) {
        }
    }

    public void deleteWidget(int id) {
        try {
            SQLiteDatabase db = getWritableDb();

            db.delete("widgets", "id = ?", new String[] { "" + id });
            db.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns an empty list when the table has no rows but null when anything fails, such as a
     * missing file, table or column, so callers must handle both.
     */
    public ArrayList<Fast> getAllFasts() {
        try (SQLiteDatabase db = getDb();
             Cursor fastsCursor = db
                    .rawQuery("SELECT * FROM fasts", null)) {
            ArrayList<Fast> fasts = new ArrayList<Fast>();

            if (fastsCursor.moveToFirst()) {
                Fast fast = cursorToFast(fastsCursor);
                fasts.add(fast);

                while (fastsCursor.moveToNext()) {
                    fast = cursorToFast(fastsCursor);
                    fasts.add(fast);
                }
            }
            return fasts;
        } catch (Exception ex) {
            return null;
        }
    }

    public ArrayList<Widget> getAllWidgets() {
        try (SQLiteDatabase db = getDb();
             Cursor widgetsCursor = db
                    .rawQuery("SELECT * FROM widgets", null)) {
            ArrayList<Widget> widgets = new ArrayList<Widget>();

            if (widgetsCursor.moveToFirst()) {
                Widget widget = cursorToWidget(widgetsCursor);

                widgets.add(widget);

                while (widgetsCursor.moveToNext()) {
                    widget = cursorToWidget(widgetsCursor);
                    widgets.add(widget);
                }
            }
            return widgets;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The id is passed as a bound parameter. Returns null both when no row matches and on any
     * error; if several rows share the id, only the first is mapped.
     */
    public Fast getFastByID(String id) {
        try (SQLiteDatabase db = getDb();
             Cursor fastsCursor = db
                    .rawQuery("SELECT * FROM fasts where id = ?",
                            new String[] { id })) {
            Fast fast = null;

            if (fastsCursor.moveToFirst()) {
                fast = cursorToFast(fastsCursor);
            }
            return fast;
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean hasJournalEntryFor(LocalDateTime dt) {
        try {
            // The window runs from 23:59:59 of the previous day to 23:59:59 of dt's day, both
            // inclusive in the query, keeping dt's fraction of a second, which withSecond leaves
            // unchanged. Example: dt at 14:30 on some day checks from one second before that day's
            // midnight to its last second.
            LocalDateTime start = dt
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .minusSeconds(1);
            LocalDateTime end = dt
                    .withHour(23)
                    .withMinute(59)
                    .withSecond(59);
            // Both bounds go through the system default zone, so the day follows the device's
            // current zone setting.
            long startMilli = start.atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli();
            long endMilli = end.atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli();
            String[] args = new String[2];
            args[0] = "" + startMilli;
            args[1] = "" + endMilli;

            SQLiteDatabase db = getDb();
            Cursor journalCursor = db
                    .rawQuery(
                            "select * from journal where date >= ? AND date <= ? limit 1",
                            args);

            // limit 1 stops at the first match; moveToFirst is true only when such a row exists.
            boolean result = journalCursor.moveToFirst();
            journalCursor.close();
            db.close();

            return result;
        } catch (Exception ex) {
            return false;
        }
    }
}
