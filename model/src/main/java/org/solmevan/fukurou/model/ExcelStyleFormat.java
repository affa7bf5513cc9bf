package org.solmevan.fukurou.model;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.solmevan.fukurou.util.HybsDateUtil;

/**
 * Excel の数値セルの値を、書式に従った文字列にします。
 *
 * @og.group ファイル変換
 */
public final class ExcelStyleFormat {

    /**
     * インスタンス生成を禁止します。
     *
     */
    private ExcelStyleFormat() {}

    /**
     * 日付書式のセルの値を、yyyyMMddHHmmss 形式の文字列にします。
     *
     * @param   dval    Excel の日付(シリアル値)
     * @return  yyyyMMddHHmmss 形式の文字列
     */
    public static String dateFormat( final double dval ) {
        return HybsDateUtil.getDate( DateUtil.getJavaDate( dval ).getTime() , "yyyyMMddHHmmss" );
    }

    /**
     * 数値を、セルの書式で表示される文字列にします。
     *
     * @param   format  セルの書式("General" や "#,##0.00" など)
     * @param   value   数値
     * @return  書式に従った文字列
     */
    public static String getNumberValue( final String format , final double value ) {
        // The format string alone sets the text, e.g. "#,##0.00" with 1234.5 gives "1,234.50"; a
        // new formatter is made per call, so no state carries between calls.
        return new DataFormatter().formatRawCellContents( value , -1 , format );
    }
}
