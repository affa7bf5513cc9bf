/*
 * Returns a file name's extension after its last dot, in lower case, or "" when the name has no
 * dot.
 */
package org.solmevan.fukurou.util;

import java.io.File;
import java.util.Locale;

/**
 * ファイルの情報を取得するユーティリティクラスです。<br>
 */
public final class FileInfo {

	/** インスタンスは作成しません。 */
	private FileInfo(){}

	/**
	 * ファイル名の拡張子(最後の '.' 以降)を、小文字で返します。<br>
	 *
	 * @param	file	ファイル
	 *
	 * @return	小文字の拡張子(拡張子が無い場合は、"")
	 */
	public static String getSUFIX( final File file ) {
		final String name = file.getName();
		final int dot = name.lastIndexOf( '.' );
		// "a.XLSX" gives "xlsx", and "x.tar.gz" gives "gz".
		return dot < 0 ? "" : name.substring( dot+1 ).toLowerCase( Locale.JAPAN );
	}
}
