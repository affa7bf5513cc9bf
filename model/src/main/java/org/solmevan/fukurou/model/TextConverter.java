package org.solmevan.fukurou.model;

/**
 * テキストを読み込んだ単位ごとに呼び出される、変換用のインターフェイスです。
 *
 * @param   <K>     変換する値の型
 * @param   <V>     値の説明(コメント)の型
 *
 * @og.group ファイル変換
 */
@FunctionalInterface
public interface TextConverter<K,V> {

    /**
     * 値を受け取り、変換した値を返します。
     *
     * @param   value   変換する値
     * @param   comment 値の説明(行番号やセルの位置など)
     * @return  変換後の値(変換しない場合は null)
     */
    K change( final K value , final V comment );
}
