/*
 * Logging sink whose log method discards every argument.
 */
package com.tools.clone.dual.accounts.common.helper;

public class BBLog {

    // 日志输出已关闭
    public static void log(String msg, Object log) {
    }

}
