package org.solmevan.fukurou.util;

/**
 * POIUtil が、Word、PowerPoint、Excel の要素を読み取る毎に呼び出すイベント処理です。<br>
 */
public interface POIEvent {

	/**
	 * 読み取った要素毎に呼ばれます。<br>
	 *
	 * @param	text		読み取ったテキスト(中身のない Cel,Row の場合は null)
	 * @param	title		タイトルやシート名
	 * @param	indexes		要素の位置を示す番号(シート番号、行番号、列番号など)
	 */
	void readText( final String text,final String title,final int... indexes );
}
