/*
 * Closes any Closeable without throwing: null is ignored, and an IOException is reported on
 * standard error.
 */
package org.solmevan.fukurou.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 入出力のオブジェクトをクローズするユーティリティクラスです。<br>
 * null の場合は何もせず、クローズに失敗しても例外は投げずに、標準エラー出力に出します。<br>
 */
public final class Closer {

	/** インスタンスは作成しません。 */
	private Closer(){}

	/**
	 * Closeable オブジェクトをクローズします。<br>
	 *
	 * @param	obj		クローズするオブジェクト(null の場合は何もしません)
	 */
	public static void ioClose( final Closeable obj ) {
		if( obj == null ) { return; }
		try {
			obj.close();
		}
		catch( final IOException ex ) {
			// The report includes the object and the exception message, and the caller carries on.
			System.err.println( "\u30af\u30ed\u30fc\u30ba\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002[" + obj + "]" + ex.getMessage() );
		}
	}
}
