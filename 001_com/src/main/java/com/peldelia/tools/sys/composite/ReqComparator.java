/*
 * Orders OneRowLogInfo rows by the one column chosen with setColumn, and negates the result when
 * the direction is DESCENDING. Its only state is the column and the direction, both changed
 * through the setters or reverseDirection.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.ua.bean.OneRowLogInfo;

import java.util.Comparator;

class ReqComparator implements Comparator<Object> {
    public static final int COL_FUNC_NAME = 0;
    public static final int COL_RUN_TIME = 1;
    public static final int COL_REQ_ID = 2;
    public static final int COL_REQ_USER = 3;
    public static final int COL_REQ_TIME = 4;
    public static final int COL_REMARKS = 5;

    public static final int ASCENDING = 0; // 升序
    public static final int DESCENDING = 1; // 降序

    /**
     * -1 matches no case, so until setColumn is called every pair compares as 0, and it stays 0
     * after negation.
     */
    private int column = -1; //正在排序的列，先设初始值
    private int direction = DESCENDING; // 正在排序的方向

    public int compare(Object obj1, Object obj2) {
        int rc = 0; // 返回比较结果

        OneRowLogInfo p1 = (OneRowLogInfo) obj1; // 强制转换要比较的对象
        OneRowLogInfo p2 = (OneRowLogInfo) obj2;

        // 根据按哪列排序，进行比较
        switch (column) {
            case COL_FUNC_NAME:
                // Call list sizes decide only when both names start with "("; if just one does,
                // the lowercase text comparison below decides.
                if (p1.getFuncName().startsWith("(") && p2.getFuncName().startsWith("(")) {
                    // When both function names start with "(", rows order by call list size.
                    rc = Integer.compare(p1.getCallList().size(), p2.getCallList().size());
                } else {
                    // Example: "Login" vs "audit" are compared as "login" vs "audit", which gives
                    // a positive value; DESCENDING turns it negative, so "Login" comes first.
                    rc = p1.getFuncName().toLowerCase().compareTo(p2.getFuncName().toLowerCase());
                }
                break;
            case COL_RUN_TIME:
                rc = Long.compare(p1.getRuntime(), p2.getRuntime());
                break;
            case COL_REQ_ID:
                rc = p1.getReqId().toLowerCase().compareTo(p2.getReqId().toLowerCase());
                break;
            case COL_REQ_USER:
                rc = p1.getUserId().toLowerCase().compareTo(p2.getUserId().toLowerCase());
                break;
            case COL_REQ_TIME:
                rc = Long.compare(p1.getReqTime().getTime(), p2.getReqTime().getTime());
                break;
            case COL_REMARKS:
                String remarks1 = p1.getRemarks();
                String remarks2 = p2.getRemarks();
                // A null or blank remark becomes a single space, which sorts before text starting
                // with a letter. For null vs "abc", ' ' minus 'a' = 32 - 97 = -65 before any
                // negation.
                remarks1 = (remarks1 == null || remarks1.trim().equals("")) ? " " : remarks1.toLowerCase();
                remarks2 = (remarks2 == null || remarks2.trim().equals("")) ? " " : remarks2.toLowerCase();

                rc = remarks1.compareTo(remarks2);
                break;
            default: // 无效的列号，不进行比较，相等
                break;
        }
        // 方向如果是降序则对比较结果取反
        if (direction == DESCENDING)
            rc = -rc;
        return rc;
    }

    // 设置想要排序的列
    public void setColumn(int column) {
        this.column = column;
    }

    // 返回现在排序的列
    public int getColumn() {
        return column;
    }

    //	设置排序的方向
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void reverseDirection() {
        // Swaps 0 and 1. From any other value, for example 2, it yields -1, which never negates
        // and so sorts ascending.
        direction = 1 - direction;
    }
}
