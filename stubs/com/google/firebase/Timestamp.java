// Stand-in for Firebase's Timestamp (firebase-common): seconds and nanoseconds since the epoch.
package com.google.firebase;

public class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    /**
     * Nothing is range-checked here, unlike Firebase, which rejects nanoseconds outside 0 to
     * 999,999,999.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(millis / 1000, (int) (millis % 1000) * 1000000);
    }

    public long getSeconds() {
        return seconds;
    }

    public int getNanoseconds() {
        return nanoseconds;
    }
}
