/*
 * Orders FileInfo rows by file name or by last time, in the chosen direction. Callers set the
 * column and direction before sorting, and reverseDirection toggles the direction.
 */
package com.peldelia.tools.epd.win;

import com.peldelia.tools.epd.model.FileInfo;

import java.text.SimpleDateFormat;
import java.util.Comparator;

class FileComparator implements Comparator {
    /**
     * Column constants
     */
    public static final int COL_FILE_NAME = 0;
    public static final int COL_LAST_TIME = 1;

    /**
     * Sort direction constants
     */
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;

    // Column to sort by, and sort direction.
    private int column = -1;
    /**
     * Sorting starts descending. The column starts at -1, which matches no case, so every pair
     * compares equal until setColumn is called.
     */
    private int direction = DESCENDING;

    public int compare(Object obj1, Object obj2) {
        int rc = 0;
        FileInfo p1 = (FileInfo) obj1;
        FileInfo p2 = (FileInfo) obj2;
        switch (column) {
        case COL_FILE_NAME:
            // Both names are lower-cased first, so "B.txt" and "b.txt" tie.
            rc = p1.getFileName().toLowerCase().compareTo(p2.getFileName().toLowerCase());
            break;
        case COL_LAST_TIME:
            try {
                // Both times must match this pattern, with milliseconds after a comma. If either
                // fails to parse, the trace is printed and rc stays 0, so the pair counts as
                // equal.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
                rc = Long.compare(df.parse(p1.getLastTime()).getTime(), df.parse(p2.getLastTime()).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        }
        // If descending order, flip the direction
        if (direction == DESCENDING) {
            // Negating the result puts the latest time or the last name first.
            rc = -rc;
        }
        return rc;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void reverseDirection() {
        // With ASCENDING 0 and DESCENDING 1, this swaps them: 1 becomes 0 and 0 becomes 1.
        direction = 1 - direction;
    }
}
