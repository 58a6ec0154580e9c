// Stand-in for the GDT ads SDK's multi-process switch, which no registry serves.
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
    public static void setMultiProcess(boolean multiProcess) {
    }
}
