package org.solmevan.fukurou.system;

/**
 * 共通的に使用される定数を定義します。
 *
 * @og.group 初期化
 */
public final class HybsConst {

    /** システム依存の改行記号( "line.separator" )です。 */
    public static final String CR = System.getProperty( "line.separator" );

    /**
     * インスタンス生成を禁止します。
     *
     */
    private HybsConst() {}
}
