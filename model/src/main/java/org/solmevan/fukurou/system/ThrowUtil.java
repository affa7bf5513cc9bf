/*
 * Builds one string with a message line followed by a throwable's full stack trace, by printing
 * both into an in-memory writer.
 */
package org.solmevan.fukurou.system;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 例外の情報を、文字列にするユーティリティです。
 *
 * @og.group エラー処理
 */
public final class ThrowUtil {

    /**
     * インスタンス生成を禁止します。
     *
     */
    private ThrowUtil() {}

    /**
     * メッセージの後に、例外のスタックトレースをつなげた文字列を作成します。
     *
     * @param   msg     メッセージ
     * @param   th      例外
     * @return  メッセージとスタックトレースの文字列
     */
    public static String ogStackTrace( final String msg , final Throwable th ) {
        final StringWriter sw = new StringWriter();
        final PrintWriter  pw = new PrintWriter( sw );
        // println ends the message with the line separator, so the trace starts on its own line.
        pw.println( msg );
        th.printStackTrace( pw );
        pw.flush();
        return sw.toString();
    }
}
