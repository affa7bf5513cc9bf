/*
 * Loads a workbook through POIUtil and runs through every non-blank cell, sheet by sheet and row
 * by row. Each cell's text and its "sheet!label" position go to a TextConverter, and any non-null
 * result is written back into that cell. The workbook is read only when the constructor is called
 * with isOpen true, and textConverter needs that workbook.
 */
package org.solmevan.fukurou.model;

import java.io.File;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel ファイルの Workbook を保持して、セル単位の処理を行います。
 *
 * @og.group ファイル変換
 */
public class ExcelModel {
    /**
     * Stays null unless the constructor read a file.
     */
    private Workbook workbook ;

    /**
     * ファイルを指定して、ExcelModel を作成します。
     *
     * @param   file    Excel ファイル
     * @param   isOpen  true の場合は、ファイルの Workbook を読み込みます
     */
    public ExcelModel( final File file , final boolean isOpen ) {
        // With isOpen false nothing is read, so textConverter cannot walk any sheets.
        if ( isOpen ) {
            workbook = POIUtil.createWorkbook( file );
        }
    }

    /**
     * 値のあるセルを、シート順、行順に、TextConverter に渡します。
     *
     * コメントは、"シート名!A1" 形式のセルの位置です。
     * TextConverter が null 以外を返した場合は、その値をセルに設定します。
     *
     * @param   conv    TextConverterインターフェイスです。
     */
    public void textConverter( final TextConverter<String,String> conv ) {
        for ( final Sheet sheet : workbook ) {
            final String shName = sheet.getSheetName();
            for ( final Row row : sheet ) {
                for ( final Cell cell : row ) {
                    // Blank cells are skipped, so the converter only sees cells that hold a value.
                    if ( cell.getCellTypeEnum() == CellType.BLANK ) { continue ; }
                    // The comment joins the sheet name and the cell label: row index 0, column 1
                    // on Sheet1 gives "Sheet1!B1".
                    final String val = conv.change( POIUtil.getValue( cell ) ,
                                                    shName + "!" + POIUtil.getCelKigo( cell.getRowIndex() , cell.getColumnIndex() ) );
                    // A null result leaves the cell as it was.
                    if ( val != null ) {
                        POIUtil.setValue( cell , val );
                    }
                }
            }
        }
    }
}
