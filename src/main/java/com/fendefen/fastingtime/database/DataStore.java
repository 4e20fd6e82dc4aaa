/*
 * Keeps the older screens' fasts, with their periods and history, plus weigh-ins and widget
 * settings, in one SQLite file that SQLiteOpenHelper creates from SCHEMA on first open. Readers
 * collect row ids with ids and then load each row with its own query. Writers turn models into
 * ContentValues through the values overloads, and str, num and real map columns back by name. No
 * write is wrapped in a transaction, so if saveAddiction fails part way, the rows it already
 * inserted stay.
 */
package com.fendefen.fastingtime.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.DisplayMode;
import com.fendefen.fastingtime.model.FastPeriod;
import com.fendefen.fastingtime.model.FastingRecord;
import com.fendefen.fastingtime.model.FastingUnit;
import com.fendefen.fastingtime.model.HeadingMode;
import com.fendefen.fastingtime.model.WeighIn;
import com.fendefen.fastingtime.model.WidgetSettings;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * The older screens' SQLite store: fasts (addictions) with their periods and history, weigh-ins
 * and widget settings. Dates are kept as epoch milliseconds, enums by name.
 */
public class DataStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "datastore.db";
    /**
     * Given to SQLiteOpenHelper; raising it runs onUpgrade on existing files, and onUpgrade as
     * written alters no table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * onCreate runs these in order only when the file is first created, so a column added here
     * never reaches an existing database. The child tables keep addiction_id as a plain TEXT
     * column with no foreign key, so nothing removes a fast's periods, history or weigh-ins along
     * with it.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE addictions (id TEXT PRIMARY KEY, name TEXT, heading TEXT, start_date INTEGER,"
                    + " display_mode TEXT, heading_mode TEXT, fasting_unit TEXT, goal REAL, progress REAL,"
                    + " icon_name TEXT, color_name TEXT, currency_symbol TEXT, notification_id INTEGER,"
                    + " active INTEGER, current_session INTEGER, is_custom_background INTEGER,"
                    + " custom_background_name TEXT, background_name TEXT, filter_opacity REAL, filter_setting INTEGER)",
            "CREATE TABLE periods (id TEXT PRIMARY KEY, addiction_id TEXT, name TEXT, duration_seconds INTEGER)",
            "CREATE TABLE history (id TEXT PRIMARY KEY, addiction_id TEXT, name TEXT, notes TEXT,"
                    + " start_date INTEGER, end_date INTEGER, status TEXT)",
            "CREATE TABLE weigh_ins (id TEXT PRIMARY KEY, addiction_id TEXT, date INTEGER, name TEXT,"
                    + " weight REAL, notes TEXT, photo_path TEXT)",
            "CREATE TABLE widget_settings (app_widget_id INTEGER PRIMARY KEY, addiction_id TEXT,"
                    + " show_name INTEGER, background_index INTEGER, darkness_index INTEGER,"
                    + " display_mode TEXT, text_size_index INTEGER)"
    };

    public DataStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs a single statement, so each table is created by its own call.
        for (String statement : SCHEMA) db.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- addictions

    public ArrayList<Addiction> getAddictions() {
        ArrayList<Addiction> list = new ArrayList<>();
        // rowid keeps insertion order; each id then costs a full getAddiction load, with its
        // periods and history.
        for (String id : ids("SELECT id FROM addictions ORDER BY rowid", null)) list.add(getAddiction(id));
        return list;
    }

    /** The fast with its periods and its history (without deleted records), or null. */
    public Addiction getAddiction(String id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM addictions WHERE id = ?", new String[]{id});
        try {
            if (!c.moveToFirst()) return null;
            Addiction a = new Addiction();
            a.id = str(c, "id");
            a.name = str(c, "name");
            a.heading = str(c, "heading");
            a.startDate = new DateTime(num(c, "start_date"));
            // valueOf throws IllegalArgumentException when the stored name matches no constant,
            // for example after a constant is renamed, and NullPointerException when the column is
            // NULL.
            a.displayMode = DisplayMode.valueOf(str(c, "display_mode"));
            a.headingMode = HeadingMode.valueOf(str(c, "heading_mode"));
            a.fastingUnit = FastingUnit.valueOf(str(c, "fasting_unit"));
            a.goal = real(c, "goal");
            a.progress = real(c, "progress");
            a.iconName = str(c, "icon_name");
            a.colorName = str(c, "color_name");
            a.currencySymbol = str(c, "currency_symbol");
            a.notificationId = (int) num(c, "notification_id");
            // Booleans are stored as 1 or 0; any nonzero value reads back as true.
            a.active = num(c, "active") != 0;
            a.currentSession = num(c, "current_session") != 0;
            a.isCustomBackground = num(c, "is_custom_background") != 0;
            a.customBackgroundName = str(c, "custom_background_name");
            a.backgroundName = str(c, "background_name");
            a.filterOpacity = real(c, "filter_opacity");
            a.filterSetting = (int) num(c, "filter_setting");
            // Periods come back in rowid order, which is insertion order until savePeriod replaces
            // one: REPLACE deletes the old row and inserts a new one, so an edited period moves to
            // the end of the list.
            for (String periodId : ids("SELECT id FROM periods WHERE addiction_id = ? ORDER BY rowid", id))
                a.periods.add(getFastPeriod(periodId));
            // Replaces the field's empty list with the stored records, leaving out those whose
            // status is deleted.
            a.history = getFastingRecords(id);
            return a;
        } finally {
            c.close();
        }
    }

    /** Inserts the fast, its periods and its history. */
    public void saveAddiction(Addiction addiction) {
        // insertOrThrow throws SQLException when a fast with this id already exists, before any
        // period or record is written.
        getWritableDatabase().insertOrThrow("addictions", null, values(addiction));
        // Each period is stored under its own addictionId field, not addiction.id, so getAddiction
        // finds it only when the two match; a stored period with the same id is replaced rather
        // than rejected.
        for (FastPeriod period : addiction.periods) savePeriod(period);
        // History rows, unlike periods, take their owner from addiction.id, and a duplicate record
        // id throws.
        for (FastingRecord record : addiction.history)
            getWritableDatabase().insertOrThrow("history", null, values(record, addiction.id));
    }

    /** Writes the fast's own fields; its periods are written by savePeriod. */
    public void updateAddiction(Addiction addiction) {
        // An id with no row changes nothing and inserts nothing; periods and history are left as
        // stored.
        getWritableDatabase().update("addictions", values(addiction), "id = ?", new String[]{addiction.id});
    }

    /** Inserts the period, or replaces the stored one with the same id. */
    public void savePeriod(FastPeriod period) {
        ContentValues v = new ContentValues();
        v.put("id", period.id);
        v.put("addiction_id", period.addictionId);
        v.put("name", period.name);
        v.put("duration_seconds", period.durationSeconds);
        // An existing id is replaced as a whole row, so every column, addiction_id included, takes
        // the new object's value.
        getWritableDatabase().insertWithOnConflict("periods", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public FastPeriod getFastPeriod(String id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM periods WHERE id = ?", new String[]{id});
        try {
            if (!c.moveToFirst()) return null;
            FastPeriod p = new FastPeriod();
            p.id = str(c, "id");
            p.addictionId = str(c, "addiction_id");
            p.name = str(c, "name");
            p.durationSeconds = num(c, "duration_seconds");
            return p;
        } finally {
            c.close();
        }
    }

    // ---- history

    public FastingRecord getHistory(String id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM history WHERE id = ?", new String[]{id});
        try {
            // Unlike getFastingRecords, this finds a record whatever its status, deleted included.
            return c.moveToFirst() ? record(c) : null;
        } finally {
            c.close();
        }
    }

    /** The fast's records that are not deleted, oldest first. */
    public ArrayList<FastingRecord> getFastingRecords(String addictionId) {
        ArrayList<FastingRecord> list = new ArrayList<>();
        // status IS NULL is needed because NULL != 'deleted' yields NULL in SQL, which would drop
        // records that have no status. start_date is ordered as epoch milliseconds, so the oldest
        // comes first.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM history WHERE addiction_id = ?"
                + " AND (status IS NULL OR status != 'deleted') ORDER BY start_date", new String[]{addictionId});
        try {
            while (c.moveToNext()) list.add(record(c));
        } finally {
            c.close();
        }
        return list;
    }

    /** True when a record with this id was found and changed. */
    public boolean setHistoryStatus(String id, String status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        // Setting status to deleted hides the record from getFastingRecords while the row stays.
        // id is the primary key, so at most one row changes.
        return getWritableDatabase().update("history", v, "id = ?", new String[]{id}) > 0;
    }

    public void updateHistory(FastingRecord record) {
        // values puts a NULL addiction_id when given null; removing the key keeps the stored owner
        // instead of clearing it. Every other column, id included, is overwritten from the record.
        ContentValues v = values(record, null);
        v.remove("addiction_id");
        getWritableDatabase().update("history", v, "id = ?", new String[]{record.id});
    }

    // ---- weigh-ins

    /** All weigh-ins, oldest first. */
    public ArrayList<WeighIn> getWeighIns() {
        ArrayList<WeighIn> list = new ArrayList<>();
        // Covers the weigh-ins of every fast, ordered by epoch milliseconds; each id then costs
        // one more query.
        for (String id : ids("SELECT id FROM weigh_ins ORDER BY date", null)) list.add(getWeighIn(id));
        return list;
    }

    public WeighIn getWeighIn(String id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM weigh_ins WHERE id = ?", new String[]{id});
        try {
            if (!c.moveToFirst()) return null;
            WeighIn w = new WeighIn();
            w.id = str(c, "id");
            w.addictionId = str(c, "addiction_id");
            w.date = new DateTime(num(c, "date"));
            w.name = str(c, "name");
            w.weight = real(c, "weight");
            w.notes = str(c, "notes");
            w.photoPath = str(c, "photo_path");
            return w;
        } finally {
            c.close();
        }
    }

    public int countWeighIns() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "weigh_ins");
    }

    public void addWeighIn(WeighIn weighIn) {
        // Throws SQLException when a weigh-in with this id already exists.
        getWritableDatabase().insertOrThrow("weigh_ins", null, values(weighIn));
    }

    public void updateWeighIn(WeighIn weighIn) {
        getWritableDatabase().update("weigh_ins", values(weighIn), "id = ?", new String[]{weighIn.id});
    }

    public boolean deleteWeighIn(String id) {
        // True when a row with this id was removed; an unknown id gives false.
        return getWritableDatabase().delete("weigh_ins", "id = ?", new String[]{id}) > 0;
    }

    // ---- widget settings

    /** The widget's settings, or null when none are stored. */
    public WidgetSettings getWidgetSettings(int appWidgetId) {
        // The id is passed as text; the INTEGER affinity of app_widget_id converts it for the
        // comparison, so it matches the stored number.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM widget_settings WHERE app_widget_id = ?",
                new String[]{String.valueOf(appWidgetId)});
        try {
            if (!c.moveToFirst()) return null;
            WidgetSettings s = new WidgetSettings();
            s.appWidgetId = (int) num(c, "app_widget_id");
            s.addictionId = str(c, "addiction_id");
            s.showName = num(c, "show_name") != 0;
            s.backgroundIndex = (int) num(c, "background_index");
            s.darknessIndex = (int) num(c, "darkness_index");
            s.displayMode = DisplayMode.valueOf(str(c, "display_mode"));
            s.textSizeIndex = (int) num(c, "text_size_index");
            return s;
        } finally {
            c.close();
        }
    }

    public void addWidgetSettings(WidgetSettings settings) {
        // Throws SQLException when settings for this widget id already exist; updateWidgetSettings
        // changes an existing row.
        getWritableDatabase().insertOrThrow("widget_settings", null, values(settings));
    }

    public void updateWidgetSettings(WidgetSettings settings) {
        getWritableDatabase().update("widget_settings", values(settings), "app_widget_id = ?",
                new String[]{String.valueOf(settings.appWidgetId)});
    }

    // ---- rows

    private ArrayList<String> ids(String sql, String arg) {
        ArrayList<String> ids = new ArrayList<>();
        // arg fills the query's single placeholder, and null means the query has none. The first
        // column of each row is read as the id.
        Cursor c = getReadableDatabase().rawQuery(sql, arg == null ? null : new String[]{arg});
        try {
            while (c.moveToNext()) ids.add(c.getString(0));
        } finally {
            c.close();
        }
        return ids;
    }

    private static String str(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // result, so a renamed column fails at once instead of reading a bad index.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static long num(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    private static double real(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    /**
     * addiction_id is not read, as FastingRecord has no owner field; callers already know the
     * owner from their query.
     */
    private static FastingRecord record(Cursor c) {
        FastingRecord r = new FastingRecord();
        r.id = str(c, "id");
        r.name = str(c, "name");
        r.notes = str(c, "notes");
        r.start = new DateTime(num(c, "start_date"));
        r.end = new DateTime(num(c, "end_date"));
        r.status = str(c, "status");
        return r;
    }

    private static ContentValues values(Addiction a) {
        ContentValues v = new ContentValues();
        v.put("id", a.id);
        v.put("name", a.name);
        v.put("heading", a.heading);
        // startDate and the three enums must be non-null, because getMillis and name are called on
        // them directly.
        v.put("start_date", a.startDate.getMillis());
        v.put("display_mode", a.displayMode.name());
        v.put("heading_mode", a.headingMode.name());
        v.put("fasting_unit", a.fastingUnit.name());
        v.put("goal", a.goal);
        v.put("progress", a.progress);
        v.put("icon_name", a.iconName);
        v.put("color_name", a.colorName);
        v.put("currency_symbol", a.currencySymbol);
        v.put("notification_id", a.notificationId);
        // ContentValues keeps these as Boolean, which SQLite stores as 1 or 0 for getAddiction to
        // read with != 0.
        v.put("active", a.active);
        v.put("current_session", a.currentSession);
        v.put("is_custom_background", a.isCustomBackground);
        v.put("custom_background_name", a.customBackgroundName);
        v.put("background_name", a.backgroundName);
        v.put("filter_opacity", a.filterOpacity);
        v.put("filter_setting", a.filterSetting);
        return v;
    }

    private static ContentValues values(FastingRecord r, String addictionId) {
        ContentValues v = new ContentValues();
        v.put("id", r.id);
        // The record has no owner field, so the caller supplies it; updateHistory passes null and
        // then drops the key.
        v.put("addiction_id", addictionId);
        v.put("name", r.name);
        v.put("notes", r.notes);
        v.put("start_date", r.start.getMillis());
        v.put("end_date", r.end.getMillis());
        v.put("status", r.status);
        return v;
    }

    private static ContentValues values(WeighIn w) {
        ContentValues v = new ContentValues();
        v.put("id", w.id);
        v.put("addiction_id", w.addictionId);
        v.put("date", w.date.getMillis());
        v.put("name", w.name);
        v.put("weight", w.weight);
        v.put("notes", w.notes);
        v.put("photo_path", w.photoPath);
        return v;
    }

    private static ContentValues values(WidgetSettings s) {
        ContentValues v = new ContentValues();
        v.put("app_widget_id", s.appWidgetId);
        v.put("addiction_id", s.addictionId);
        v.put("show_name", s.showName);
        v.put("background_index", s.backgroundIndex);
        v.put("darkness_index", s.darknessIndex);
        // displayMode must be non-null; its name is what getWidgetSettings passes to valueOf.
        v.put("display_mode", s.displayMode.name());
        v.put("text_size_index", s.textSizeIndex);
        return v;
    }
}
