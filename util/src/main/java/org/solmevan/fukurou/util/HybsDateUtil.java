package org.solmevan.fukurou.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日付に関するユーティリティクラスです。<br>
 */
public final class HybsDateUtil {

	/** インスタンスは作成しません。 */
	private HybsDateUtil(){}

	/**
	 * ミリ秒の時刻を、指定の書式(SimpleDateFormat)の文字列にします。<br>
	 *
	 * @param	time	ミリ秒の時刻
	 * @param	format	SimpleDateFormat の書式(yyyyMMddHHmmss など)
	 *
	 * @return	書式に従った日付の文字列
	 */
	public static String getDate( final long time,final String format ) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe; the default time
		// zone applies.
		return new SimpleDateFormat( format ).format( new Date( time ) );
	}
}
