/*
 * Wraps Apache POI and plain file reading to pull text out of Office and text files, and to
 * inspect or tidy Excel workbooks. Text flows one of two ways: as a single string through the
 * extractor methods, or piece by piece through the textReader methods, which pick a
 * format-specific reader and hand each line with its 0-based sequence number to a caller's
 * TextConverter. The cell helpers convert between cell values and strings, and between A1 symbols
 * and row/column indexes; getCelKigo and kigo2rowCol are inverses for plain letter-digit symbols.
 * Workbook-level methods resize columns, drop trailing empty rows and list sheet, name and style
 * names. All methods are static and hold no state, so no call order is needed; main is a
 * command-line front end to the same paths.
 */
package org.solmevan.fukurou.model;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.SheetUtil;
import org.apache.poi.xslf.extractor.XSLFPowerPointExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlException;
import org.solmevan.fukurou.system.HybsConst;
import org.solmevan.fukurou.system.OgRuntimeException;
import org.solmevan.fukurou.system.ThrowUtil;
import org.solmevan.fukurou.util.Closer;
import org.solmevan.fukurou.util.FileInfo;

/**
 * Apache POI を利用した、Microsoft Office 系ファイルの簡易ユーティリティ群です。
 *
 * ファイルからのテキスト抽出や、Excel のセル値の取得・設定、セル座標と記号の相互変換などを行います。
 * すべて static メソッドなので、インスタンスを生成せずに利用します。
 *
 * @og.group ファイル変換
 */
public final class POIUtil {
    private static final String VERSION = "6.5.0.0 (2016/09/30)";


    /** POIで扱う拡張子( "ppt,pptx,doc,docx,xls,xlsx,xlsm" )です。 */
    public static final String POI_SUFIX = "ppt,pptx,doc,docx,xls,xlsx,xlsm";

    /**
     * インスタンス生成を禁止します。
     *
     */
    private POIUtil() {}

    /**
     * 拡張子を見て、　POIファイルかどうかを調査する。
     *
     * @param   file    ファイル名
     * @return  File Sufix が、poiの拡張子ならtrue
     */
    public static boolean isPOI( final File file ) {
        // Matches by substring against the comma-joined list, so the test is whether the file's
        // suffix text occurs anywhere in POI_SUFIX, not whether it equals one whole entry.
        return POI_SUFIX.contains( FileInfo.getSUFIX( file ) ) ;
    }

    /**
     * Microsoft Officeの各ファイルからテキストのみを抽出します。
     *
     * 取り出しはファイル全体です。
     *
     * @param   file    対象ファイル
     * @return  POIより取得したテキスト
     */
    public static String extractor( final File file )  {
        // Microsoft Office 形式のファイルから文字列を取得します
        POITextExtractor extractor = null ;
        try {
            // ExtractorFactory chooses the extractor class from the file's contents, so one call
            // covers every Office format that factory supports.
            extractor = ExtractorFactory.createExtractor( file );
            return extractor.getText();
        }
        catch( FileNotFoundException ex ) {
            String errMsg = "ファイルが存在しません[" + file + "]" + HybsConst.CR + ex.getMessage();
            throw new OgRuntimeException( errMsg , ex );
        }
        catch( IOException ex ) {
            String errMsg = "ファイル処理エラー[" + file + "]" + HybsConst.CR + ex.getMessage();
            throw new OgRuntimeException( errMsg , ex );
        }
        catch( InvalidFormatException ex ) {
            String errMsg = "ファイルフォーマットエラー[" + file + "]" + HybsConst.CR + ex.getMessage();
            throw new OgRuntimeException( errMsg , ex );
        }
        catch( OpenXML4JException ex ) {
            String errMsg = "ODF-XML処理エラー[" + file + "]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        catch( XmlException ex ) {
            String errMsg = "XML処理エラー[" + file + "]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        finally {
            // Runs in finally so the extractor is handed to Closer whether getText returned or any
            // of the catches rethrew.
            Closer.ioClose( extractor );
        }
    }

    /**
     * ファイルの内容全体を、指定のエンコードで文字列として読み込みます。
     *
     * POIは使わず、ファイルのバイト列をそのまま文字列に変換します。
     *
     * @param   file    対象ファイル
     * @param   charset 文字エンコード
     * @return  ファイルから取得したテキスト
     */
    public static String extractor( final File file , final String charset )  {
        try {
            // Reads the whole file into memory at once, so memory use grows with file size and
            // nothing is interpreted as Office format.
            byte[] encoded = Files.readAllBytes(file.toPath());
            // An unknown charset name makes this constructor throw UnsupportedEncodingException, a
            // subclass of IOException, so it reaches the same read-error message as a failed read.
            return new String( encoded,charset ) ;
        }
        catch( IOException ex ) {
            String errMsg = "ファイル読込みエラー["+file+"] , ENCODE=["+charset+"]" ;
            throw new OgRuntimeException( errMsg , ex );
        }
    }

    /**
     * テキストファイルを1行ごとに読み込み、TextConverter に渡します。
     *
     * テキスト・ファイルを指定の文字エンコードで読み込みます。<br>
     * 行の内容と、0から始まる行番号を文字列にしたものを渡します。<br>
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     *                  change(String line , String comt) で、指定の処理行を戻して使用する。
     * @param   charset 文字エンコード
     */
    public static void textReader( final File file , final TextConverter<String,String> tConv , final String charset ) {
        BufferedReader reader = null ;
        int row = 0 ;

        try {
            // Charset.forName throws an unchecked exception for an unknown name, which is not
            // caught by the IOException handler below and so propagates unchanged.
            reader = Files.newBufferedReader( file.toPath() , Charset.forName(charset) ) ;

            String line ;
            while( (line = reader.readLine()) != null ) {
                // Post-increment gives the first line "0"; if a read fails, row is the count of
                // lines already delivered, which the error message reports.
                tConv.change( line , String.valueOf(row++) ) ;
            }
        }
        catch( IOException ex ) {
            String errMsg = "ファイル読込みエラー["+file+"] , ENCODE=["+charset+"] , ROW=["+row+"]" ;
            throw new OgRuntimeException( errMsg , ex );
        }
        finally {
            Closer.ioClose( reader );
        }
    }

    /**
     * Microsoft Officeの各ファイルを拡張子で判別して読み込み、テキストを TextConverter に渡します。
     *
     * 対応する拡張子は、POI_SUFIX のものです。それ以外の拡張子の場合は、例外を投げます。<br>
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     *                  change(String line , String comt) で、指定の処理行を戻して使用する。
     */
    public static void textReader( final File file , final TextConverter<String,String> tConv ) {
        // Dispatch compares the suffix case-insensitively, so "DOCX" and "docx" both reach
        // wordReader2; any other suffix falls to the exception branch.
        String sufix = FileInfo.getSUFIX(file) ;

        // POIのサポート拡張子の場合とそれ以外で処理を分けます。
        if ( "doc".equalsIgnoreCase( sufix ) ) {
            wordReader1( file , tConv ) ;           // Word97-03 を読み込みます。
        }
        else if ( "docx".equalsIgnoreCase( sufix ) ) {
            wordReader2( file , tConv ) ;           // Word2007以降 を読み込みます。
        }
        else if ( "ppt".equalsIgnoreCase( sufix ) ) {
            pptReader1( file , tConv ) ;            // PowerPoint97-03 を読み込みます。
        }
        else if ( "pptx".equalsIgnoreCase( sufix ) ) {
            pptReader2( file , tConv ) ;            // PowerPoint2007以降 を読み込みます。
        }
        else if ( "xls".equalsIgnoreCase( sufix ) ) {
            excelReader1( file , tConv ) ;          // excel97-03 を読み込みます。
        }
        else if ( "xlsx".equalsIgnoreCase( sufix ) || "xlsm".equalsIgnoreCase( sufix ) ) {
            excelReader2( file , tConv ) ;          // excel2007以降 を読み込みます。
        }
        else {
            String errMsg = "拡張子は、" + POI_SUFIX + " にしてください。[" + file + "]" ;
            throw new OgRuntimeException( errMsg ) ;
        }
    }

    /**
     * wordReader1は、Word97-03ドキュメントを読み込む。
     * 段落ごとに、TextConverterに渡します。
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     */
    private static void wordReader1( final File                      file  ,
                                     final TextConverter<String,String> tConv ) {

        BufferedInputStream bis = null;
        try {
            // The stream is opened here, outside the HWPFDocument constructor, so that the finally
            // block has a reference to close even if parsing fails.
            bis = new BufferedInputStream( new FileInputStream(file) );

            // Word97-03 のファイル クラス
            HWPFDocument hwpf = new HWPFDocument( bis );

            int    row  = 0;             // 処理行番号
            Range  range = hwpf.getRange();

            // Every paragraph is passed on, including ones that trim to an empty string, so the
            // number handed to tConv equals the paragraph index.
            for( int rc=0; rc<range.numParagraphs(); rc++ ) {
                String line = range.getParagraph(rc).text();
                line = Range.stripFields( line );
                // フィールドコードの残りを除去し、垂直タブを改行に変換します。
                line = line.replaceAll("\\x13[^\\x01]+\\x01\\x14","");
                line = line.replaceAll("\\x0b","\n");
                line = line.trim();

                tConv.change( line , String.valueOf(row++) );
            }
        }
        catch( IOException ex ) {
            String errMsg = "ファイル読込みエラー["+file+"]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        finally {
            Closer.ioClose( bis );
        }
    }

    /**
     * wordReader2は、Word2007以降ドキュメントを読み込む。
     *
     * 段落ごとに、TextConverterに渡します。
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     */
    private static void wordReader2( final File                      file  ,
                                     final TextConverter<String,String> tConv ) {

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream( new FileInputStream(file) );

            // Parses the whole package from the buffered stream; a malformed file surfaces as an
            // IOException from this constructor and is rethrown with the file name.
            XWPFDocument xwpf = new XWPFDocument( bis );

            int                   row  = 0;  // 処理行番号
            List<XWPFParagraph> parList  = xwpf.getParagraphs();

            // As in wordReader1, empty paragraphs are still delivered, so numbering follows
            // paragraph order in the document.
            for( XWPFParagraph para : parList ) {
                String line  = para.getParagraphText();
                line = line.trim();

                tConv.change( line , String.valueOf(row++) );
            }
        }
        catch( IOException ex ) {
            String errMsg = "ファイル読込みエラー["+file+"]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        finally {
            Closer.ioClose( bis );
        }
    }

    /**
     * pptReader1は、PowerPoint97-03ドキュメントを読み込む。
     *
     * 空でないテキスト段落ごとに、TextConverterに渡します。
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     */
    @SuppressWarnings("deprecation") 
    private static void pptReader1( final File                      file  ,
                                    final TextConverter<String,String> tConv ) {

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream( new FileInputStream(file) );

            // HSLFSlideShow is used for the older binary format, which is why the class carries
            // the deprecation suppression.
            HSLFSlideShow hslf    = new HSLFSlideShow(bis);
            List<HSLFSlide> slist = hslf.getSlides();

            int row = 0 ;  // 処理行番号

            for (HSLFSlide slide : slist) {
                // Each element of getTextParagraphs is one text block of the slide, already split
                // into paragraphs; HSLFTextParagraph.getText joins them back into one string.
                for ( List<HSLFTextParagraph> xtpr : slide.getTextParagraphs() ) {
                    String line  = HSLFTextParagraph.getText( xtpr );

                    // Unlike the Word readers, empty blocks are skipped and row advances only on
                    // delivery, so numbers stay consecutive across slides.
                    if( line.length() > 0 ) {
                        tConv.change( line , String.valueOf(row++) );
                    }
                }
            }
        }
        catch( IOException ex ) {
            String errMsg = "ファイル読込みエラー["+file+"]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        finally {
            Closer.ioClose( bis );
        }
    }

    /**
     * pptReader2は、PowerPoint2007以降ドキュメントを読み込む。
     *
     * 抽出したテキストを改行で分割し、1行ずつ、TextConverterに渡します。
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     */
    private static void pptReader2( final File                      file  ,
                                    final TextConverter<String,String> tConv ) {

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream( new FileInputStream(file) );

            XMLSlideShow pptx = new XMLSlideShow(bis);
            XSLFPowerPointExtractor extractor = new XSLFPowerPointExtractor( pptx );

            String text = extractor.getText();
            // String.split drops trailing empty strings, so blank lines at the end of the
            // extracted text are never delivered, while blank lines in the middle are, each with
            // its own array index as its number.
            String[] line = text.split("\\n");

            for( int row=0 ; row<line.length ; row++ ) {
                tConv.change( line[row] , String.valueOf(row) );
            }
        }
        catch( IOException ex ) {
            String errMsg = "ファイル読込みエラー["+file+"]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        finally {
            Closer.ioClose( bis );
        }
    }

    /**
     * excelReader1は、excel97-03を読み込む。
     *
     * 処理は、excelReader2 と共通です。
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     */
    public static void excelReader1( final File                      file  ,
                                     final TextConverter<String,String> tConv ) {
        // The .xls path simply delegates, so both spreadsheet formats share ExcelModel's handling.
        excelReader2( file,tConv );
    }

    /**
     * excelReader2は、excel2007以降を読み込む。
     *
     * ExcelModel を利用して、セルの値ごとに、TextConverterに渡します。
     *
     * @param   file    処理ファイル
     * @param   tConv   TextConverterインターフェイスです。
     */
    public static void excelReader2( final File                      file  ,
                                     final TextConverter<String,String> tConv ) {

        // The value and comment that ExcelModel supplies are forwarded as-is to tConv; the lambda
        // returns null because its result is not used here.
        ExcelModel exm = new ExcelModel(file,true);
        exm.textConverter( (value,cmnt) -> {tConv.change(value,cmnt); return null; } );
    }


    /**
     * kigo2rowColは、kigo（A1形式の位置指定）を配列(row,col)に変換します。
     *
     * "SHEET" の場合は、row が -1 になります。
     * "行-列" 形式の場合は、それぞれの数値をそのまま設定します。
     *
     * @param   kigo    A1形式のセル座標
     * @return  セル座標の戻り配列( new int[] { row,col } )
     */
    public static int[] kigo2rowCol( final String kigo ) {
        // Defaults: a letters-only symbol such as "C" never reaches the digit branch, so row stays
        // 0 and the result is {0,2}.
        int row = 0 ;
        int col = - 1;

        // "SHEET" (any case) returns {-1,-1}, since col keeps its starting value of -1.
        if( "SHEET".equalsIgnoreCase( kigo ) ) {
            row = -1 ;          // シート行位置
        }
        else {

        // [A-Z]{RC} を分離するために[-]区切りで前後に分ける。
        final int tRC = kigo.indexOf('-');
        // No dash (indexOf -1) or a dash at the very start (0) both take the letter-digit path;
        // only a dash after at least one character selects the numeric "row-col" form.
        if( tRC <= 0 ) {
            for( int i=0; i<kigo.length(); i++ ) {
                char tmp = kigo.charAt( i );
                if( 'A' <= tmp && tmp <= 'Z' ) {

                    // Starting from -1 turns the letters into a bijective base-26 index: for
                    // "AB12", 'A' gives (−1+1)*26+0 = 0, then 'B' gives (0+1)*26+1 = 27. Only
                    // upper-case letters are counted; the first other character starts the row
                    // part.
                    col = ( col + 1 ) * 26 + ( tmp - 'A' ) ;
                }
                else {
                    // [0-9]以降を取得して、0始まりの行番号にする
                    row = Integer.parseInt( kigo.substring( i ) ) - 1 ;
                    break ;
                }
            }
        }
        else {
            // Numeric form takes both values directly with no 1-based adjustment, so "3-5" returns
            // {3,5}.
            row = Integer.parseInt( kigo.substring(0,tRC) ) ;
            col = Integer.parseInt( kigo.substring(tRC+1) ) ;
        }
        }

        return new int[] { row,col };
    }

    /**
     * Cellオブジェクトから値を、文字列に変換して返します。
     *
     * 数式セルは評価した結果を返します。評価できない場合は、エラーを標準エラー出力に出して
     * 空文字列を返します。それ以外のセルタイプの場合も、空文字列を返します。
     *
     * @param   cell    Cellオブジェクト
     * @return  変換後文字列(cell が null の場合は、null)
     */
    public static String getValue( final Cell cell ) {
        if( cell == null ) { return null; }

        // Starts as the empty string so that every unmatched type, and a formula that fails to
        // evaluate, returns "" rather than null; only a null cell returns null.
        String value = "" ;

        // Cell のvalueの取得の前に、CellTypeを判別して、適切に処理します。
        switch( cell.getCellTypeEnum() ) {
        case NUMERIC :
            value = getNumericTypeString( cell ) ;
            break;

        case STRING :
            RichTextString rsv = cell.getRichStringCellValue();
            // Guards the conversion so a null rich string leaves the empty default.
            if ( rsv != null ) {
                value = rsv.getString();
            }
            break;
        case BOOLEAN :
            value = String.valueOf( cell.getBooleanCellValue() );
            break;
        case FORMULA :
            // A new evaluator is created on each call from the cell's own workbook, so each
            // formula cell read this way builds one afresh.
            FormulaEvaluator eval = cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator();
            try {
                // 数式はセルに残したまま、計算した結果の値を取得します。
                switch( eval.evaluateFormulaCellEnum(cell) ) {
                case NUMERIC : value = getNumericTypeString( cell ) ; break;
                case STRING  : value = cell.getRichStringCellValue().getString(); break;
                case BOOLEAN : value = String.valueOf( cell.getBooleanCellValue() ); break;
                default      : break;
                }
            }
            catch(Throwable t) {
                String errMsg = "セルフォーマットが解析できません。Formula=["+cell.getCellFormula() + "]"
                              + HybsConst.CR + getCellMsg( cell );
                System.err.println( ThrowUtil.ogStackTrace(errMsg,t) );

            }
            break ;
        case BLANK :
        case ERROR :
        case _NONE :
        default    :
            // 空文字列のままとする。
            break ;
        }
        return value ;
    }

    /**
     * Cellオブジェクトに文字列の値を設定します。<br>
     *
     * セルタイプが数値の場合は double に、論理値の場合は boolean に変換して設定します。<br>
     * 値が null か空文字列の場合は、セルタイプを BLANK にしてから設定します。<br>
     *
     * @param   cell    Cellオブジェクト
     * @param   value   文字列
     */
    public static void setValue( final Cell cell , final String value  ) {
        if ( cell == null ) { return; }

        // 空の場合は、BLANKにする
        if ( value == null || value.isEmpty() ) {
            // After this the cell type is BLANK, so the switch below takes the default branch and
            // passes the null or empty value to the string setter.
            cell.setCellType( CellType.BLANK );
        }
        // CellTypeを判別して、適切に処理します。
        switch ( cell.getCellTypeEnum() ) {
        case NUMERIC :
            // For a numeric cell, value must parse as a double; otherwise Double.valueOf throws
            // NumberFormatException and the cell is left unchanged.
            cell.setCellValue( Double.valueOf( value ) ) ;
            break;
        case BOOLEAN:
            // Any text other than "true" in any case, such as "yes" or "1", stores false.
            cell.setCellValue( "true".equalsIgnoreCase( value ) ) ;
            break ;
        case STRING:    // 回り込み
        case ERROR:     // 回り込み
        default :
            // Every other type, including formula and blank cells, is given the value as a string.
            cell.setCellValue( value );
            break ;
        }
    }


    /**
     * 数値タイプの Cell の値を文字列に変換して返します。
     *
     * 日付書式のセルは日付として、それ以外は、セルの書式に従って変換します。<br>
     *
     * @param   cell    変換する対象のセルオブジェクト
     * @return  String  変換した後の文字列
     */
    public static String getNumericTypeString( final Cell cell ) {
        final double dval = cell.getNumericCellValue();

        String value ;

        // Date detection uses the cell's format, not its value, so the same double prints as a
        // date or as a number depending on the style.
        if ( DateUtil.isCellDateFormatted( cell ) ) {
            value = ExcelStyleFormat.dateFormat( dval );
        }
        else {
            // Non-date numbers pass the cell style's format string and the raw double to
            // ExcelStyleFormat, so the output depends on how the cell is formatted.
            value = ExcelStyleFormat.getNumberValue( cell.getCellStyle().getDataFormatString(), dval );
        }
        return value ;
    }

    /**
     * 全シートのカラム幅を、セルの内容に合わせて自動調整します。
     *
     * 調整するカラムは、シートの先頭行に存在するカラムです。
     *
     * @param  workbook  対象Workbookオブジェクト
     * @param  multiple  デフォルトカラム幅に対する倍率で、幅の上限になります(負数の場合は上限なし)
     * @param  sRow      幅を調べる開始行(シートの先頭行より前なら、先頭行から)
     */
    public static void autoCellSize( final Workbook workbook , final int multiple , final int sRow ) {
        // シートを取得
        final int numberOfSheets = workbook.getNumberOfSheets();

        for ( int indx=0; indx<numberOfSheets; indx++ ) {
            final Sheet sheet  = workbook.getSheetAt( indx );
            // カラム幅の上限(1/256文字単位)
            final int maxWidth = sheet.getDefaultColumnWidth() * 256 * multiple ;

            // Excelデータの行・列の初期値を調査
            int firstRowNum = sheet.getFirstRowNum() ;
            final int   lastRowNum = sheet.getLastRowNum() ;
            final Row sfirst = sheet.getRow( firstRowNum );
            // The first row decides which columns are resized; if getFirstRowNum points at an
            // absent row the whole sheet is skipped.
            if ( sfirst == null ) { continue ; }    // 行の無いシートは飛ばします。
            final short firstCellNum = sfirst.getFirstCellNum();
            final short   lastCellNum = sfirst.getLastCellNum();

            // sRow以前は調べなくてよい
            if ( firstRowNum < sRow ) { firstRowNum = sRow ; }

            for ( int cell=firstCellNum; cell<lastCellNum; cell++ ) {
                // The true argument makes merged cells count in the measurement; a negative result
                // means nothing could be measured and the column is left untouched.
                final double autoWidth = SheetUtil.getColumnWidth( sheet , cell , true , firstRowNum , lastRowNum );
                if ( autoWidth >= 0 ) {
                    // 文字数単位を、1/256文字単位に変換
                    int width = (int)Math.ceil( autoWidth * 256 ) ;
                    if ( maxWidth >= 0 && width > maxWidth ) {
                        width = maxWidth ;
                    }
                    sheet.setColumnWidth( cell , width ) ;
                }
            }
        }
    }


    /**
     * 各シートの末尾から、有効なデータの無い行を削除します。
     *
     * 値もスタイルも無いセルは空白として扱い、holdFlag が true の場合は、そのセルを削除します。
     * holdFlag が false の場合は、有効な行が見つかった時点で、そのシートの処理を終了します。
     *
     * @param   workbook    Workbookオブジェクト
     * @param   holdFlag    有効な行が見つかった後も、空白セルの削除を続ける場合は true
     */
    public static void activeWorkbook( final Workbook workbook , final boolean holdFlag ) {
        // シートを取得
        final int numberOfSheets = workbook.getNumberOfSheets();

        for ( int indx=0; indx<numberOfSheets; indx++ ) {

            final Sheet sheet  = workbook.getSheetAt( indx );

            final int startRow = sheet.getFirstRowNum();

            final int lastRn = sheet.getLastRowNum();

            // Set once per sheet, not per row: after the first row holding data is found, every
            // earlier row is kept, and with holdFlag true the scan goes on only to strip empty,
            // unstyled cells.
            boolean delete  = true ;  // 有効なセルが見つかるまでは true で、その行を削除する。

            // 最終行から先頭行に向かってループ
            for ( int rn=lastRn ; startRow <= rn && 0 <= rn; rn-- ) {
                final Row row = sheet.getRow( rn );
                if ( row == null ) { continue ; }

                final short  firstCellNum = row.getFirstCellNum();

                // 最終カラムから先頭カラムに向かってループ
                for ( int cn=row.getLastCellNum(); firstCellNum<=cn && 0<=cn; cn-- ) {
                    final Cell cell = row.getCell( cn );
                    if ( cell == null ) { continue ; }
                    final String item = getValue( cell ) ;
                    // A cell counts as data only when its type is not BLANK and its string form is
                    // non-empty; a formula that evaluates to "" does not count.
                    if ( cell.getCellTypeEnum() != CellType.BLANK
                      && item != null && item.length() > 0 ) {
                        delete  = false  ;
                        break ;
                    }
                    // Reaching here means the cell has no visible value; it still marks the row as
                    // used if it carries a style, and it is treated as empty only when the style
                    // is null.
                    if ( cell.getCellStyle() == null ) {
                        // 値もスタイルも無いセルは空白扱い
                        if ( holdFlag ) {
                            row.removeCell( cell ) ;
                        }
                        continue ;
                    }
                    // スタイルを持つセルは有効データ扱い
                    delete  = false  ;
                    break ;
                }

                // With holdFlag false the first row holding data stops the sheet's scan; with it
                // true the loop keeps going upward but, since delete is now false, removes cells
                // rather than rows.
                if ( delete ) { sheet.removeRow( row ); }
                else if ( !holdFlag ) { break ; }
            }
        }
    }


    /**
     * ファイルから Workbook を作成します。
     *
     * @param   file    処理対象のファイル
     * @return  Workbookオブジェクト
     */
    public static Workbook createWorkbook( final File file ) {

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream( new FileInputStream(file) );
            // WorkbookFactory inspects the stream to choose the format, so the same method opens
            // both .xls and .xlsx files.
            return WorkbookFactory.create( bis );
        }
        catch( IOException ex ) {
            String errMsg = "ファイル読込みエラー["+file+"]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        catch( InvalidFormatException ex ) {
            String errMsg = "ファイル形式エラー["+file+"]" + HybsConst.CR + ex.getMessage() ;
            throw new OgRuntimeException( errMsg , ex );
        }
        finally {
            // The input stream is handed to Closer in every case, including after a successful
            // return, since finally runs before the method exits.
            Closer.ioClose( bis );
        }
    }


    /**
     * WorkbookからSheet名の一覧を取得します。
     *
     * @param   workbook    Workbookオブジェクト
     * @return  シート名の配列(シート順)
     */
    public static String[] getSheetNames( final Workbook workbook ) {

        final int workLen = workbook.getNumberOfSheets();
        final String[] rArray = new String[workLen];
        for ( int indx=0; indx<workLen; indx++ ) {
            // Index order of the array matches sheet order in the workbook.
            rArray[ indx ] = workbook.getSheetAt( indx ).getSheetName();
        }
        return rArray ;
    }


    /**
     * WorkbookからName名の一覧を取得します。
     *
     * 各要素は、名前と参照式をタブで連結した文字列で、ソートされています。
     *
     * @param   workbook    Workbookオブジェクト
     * @return  名前定義の配列
     */
    public static String[] getNames( final Workbook workbook ) {

        final int workLen = workbook.getNumberOfNames();
        // A TreeSet sorts the "name<TAB>formula" entries and drops exact duplicates, so the array
        // may be shorter than getNumberOfNames.
        final Set<String> nmSet = new TreeSet<>();  // ソートして重複を除く
        for ( int indx=0; indx<workLen; indx++ ) {
            String name = null ;
            String formula = null ;
            Name nm = workbook.getNameAt( indx );
            try {
                name = nm.getNameName();
                formula = nm.getRefersToFormula();
            }
            catch( RuntimeException ex ) {
                // If getNameName itself threw, name is still null here, and the message shows
                // "null".
                String msg = "POIUtil"+":RefersToFormula Error! name=[" + name + "]" + ex.getMessage() ;
                System.out.println( msg );  // 例外にせず、メッセージを出して処理を続ける
            }
            // The entry is added even after an exception, holding whatever was read before it;
            // string concatenation prints a null part as "null".
            nmSet.add( name + "\t" + formula );
        }
        return nmSet.toArray( new String[ nmSet.size() ] );
    }


    /**
     * WorkbookからCellStyle名の一覧を取得します。
     *
     * 対象は、HSSF(xls)のCellStyleのみです。スタイル自体に名前が無い場合は、
     * 親スタイルの名前を使います。
     *
     * @param   workbook    Workbookオブジェクト
     * @return  スタイル名の配列(ソート済み)
     */
    public static String[] getStyleNames( final Workbook workbook ) {

        final int workLen = workbook.getNumCellStyles();
        final Set<String> nmSet = new TreeSet<>();  // ソートして重複を除く

        for ( int indx=0; indx<workLen; indx++ ) {
            final CellStyle style = workbook.getCellStyleAt( indx );

            // 自分の名前があればそれを、無ければ親スタイルの名前を格納
            if ( style instanceof HSSFCellStyle ) {
                HSSFCellStyle hssf = (HSSFCellStyle)style ;
                String        name = hssf.getUserStyleName();

                // A style with no name of its own contributes its parent's name instead; when
                // neither has a name the style adds nothing.
                if ( name == null ) {
                    HSSFCellStyle h2 = hssf.getParentStyle();

                    if ( h2 != null ) {
                        String  name2 = h2.getUserStyleName();
                        if ( name2 != null ) {
                            nmSet.add( name2 );
                        }
                    }
                }
                else {
                    nmSet.add( name );
                }
            }
        }

        return nmSet.toArray( new String[ nmSet.size() ] );
    }


    /**
     * エラーメッセージ用に、セルの位置と値をわかりやすく示す文字列を作成します。
     *
     * @param   cell    POIのcellオブジェクト
     * @return  セルの情報(cell が null の場合は、null)
     */
    public static String getCellMsg( final Cell cell ) {
        String cellMsg = null ;
        if ( cell != null ) {
            // Sheet=XXX, Row=YYY, Cel=ZZZ , Val=....
            String shName = cell.getSheet().getSheetName();
            int    rowNum = cell.getRowIndex();
            int    celNum = cell.getColumnIndex();

            // Row and Cel are 0-based while the bracketed symbol is 1-based for the row: row 11,
            // column 27 gives " Sheet=..., Row=11, Cel=27(AB12) , Val=...".
            cellMsg = " Sheet=" + shName
                    + ", Row="  + rowNum
                    + ", Cel="  + celNum
                    + "("       + getCelKigo( rowNum , celNum )
                    + ") , Val=" + cell.toString();
        }

        return cellMsg;
    }


    /**
     * 行番号と列番号(0始まり)から、A1形式のセル記号を作成して戻す。
     *
     * @param   row  行
     * @param   col  列
     * @return  A1形式のセル記号
     */
    public static String getCelKigo( final int row , final int col ) {
        StringBuilder kigo = new StringBuilder( 200 );

        int id = col ;
        // Builds the column letters from the lowest position up: for col 27, 27 % 26 = 1 appends
        // 'B', then id = 27/26 − 1 = 0; the −1 accounts for letters having no zero digit.
        while ( id >= 26 ) {
            kigo.append( (char)( 'A' + id % 26 ) );
            id = id / 26 - 1;
        }
        // The last letter is added, then reverse puts the letters in reading order ("BA" becomes
        // "AB"); the row number is appended only after reversal so its digits are not reversed.
        // Row 11 gives "AB12".
        kigo.append( (char)('A'+id%26) ).reverse().append( row + 1 );
        return kigo.toString();
    }


    /**
     * mainメソッドです
     *
     * ファイルのテキスト抽出や、シート名・名前定義・スタイル名の一覧表示を行います。
     *
     * @param   args    java実行時の引数列
     */
    public static void main( final String[] args ) {

        if ( args.length == 0 ) {
            String msg = "Usage: java org.solmevan.fukurou.model.POIUtil"
                       + " 入力ファイル名 [処理方式] [エンコード]\n"
                       + "\t -A(LL)        ･･･ ALL 一括処理(初期値)      \n"
                       + "\t -L(INE)       ･･･ LINE 行単位処理           \n"
                       + "\t -S(heet)      ･･･ Sheet名一覧               \n"
                       + "\t -N(AME)       ･･･ NAME:名前定義             \n"
                       + "\t -C(ellStyle)  ･･･ CellStyle:書式のスタイル  \n"
                       ;
            System.err.println( msg );
        }
        else {
            File file = new File( args[0] );

            // Takes the second character of the option, so "-L" and "-LINE" both select 'L'; with
            // no option, 'A' is used.
            char fl = args.length>=2 ? args[1].charAt(1) : 'A' ;
            // The encoding argument switches both 'A' and 'L' from the Office readers to the plain
            // text readers.
            String enc = args.length>=3 ? args[2] : null ;

            switch( fl ) {
            case 'A' :  // [A(LL)]一括処理
                if ( enc == null ) {
                    System.out.println( extractor( file ) );
                }
                else {
                    System.out.println( extractor( file , enc ) );
                }
                break;
            case 'L' :  // [L]行単位処理
                // Prints each value with its sequence number, which the textReader paths pass as
                // the comment argument.
                TextConverter<String,String> textConv = (val,cmnt) -> {
                    System.out.println("val="+val+" , cmnt="+cmnt) ;
                    return null ;
                } ;
                if ( enc == null ) {
                    textReader( file , textConv );
                }
                else {
                    textReader( file , textConv , enc );
                }
                break;
            case 'S' :  // [S]sheetName一覧
                {
                    // Options S, N and C each open the file as a workbook, so they require a
                    // spreadsheet file; other formats fail in createWorkbook.
                    Workbook book = createWorkbook( file );
                    String[] sheetName = getSheetNames( book );

                    System.out.println( "No:\tSheetName" ) ;
                    for ( int n=0; n<sheetName.length; n++ ) {
                        System.out.println( n + "\t" + sheetName[n] ) ;
                    }
                }
                break;
            case 'N' :  // [N]Name一覧
                {
                    Workbook book = createWorkbook( file );
                    String[] names = getNames( book );

                    System.out.println( "No:\tName\tFormula" ) ;
                    for ( int n=0; n<names.length; n++ ) {
                        System.out.println( n + "\t" + names[n] ) ;
                    }
                }
                break;
            case 'C' :  // [C]cellStyle一覧
                {
                    Workbook book = createWorkbook( file );
                    String[] styles = getStyleNames( book );

                    System.out.println( "No:\tStyleName" ) ;
                    for ( int n=0; n<styles.length; n++ ) {
                        System.out.println( n + "\t" + styles[n] ) ;
                    }
                }
                break;
            // Any unrecognised option letter prints the same usage text as running with no
            // arguments.
            default :
                String msg = "Usage: java org.solmevan.fukurou.model.POIUtil"
                           + " 入力ファイル名 [処理方式] [エンコード]\n"
                           + "\t -A(LL)        ･･･ ALL 一括処理(初期値)      \n"
                           + "\t -L(INE)       ･･･ LINE 行単位処理           \n"
                           + "\t -S(heet)      ･･･ Sheet名一覧               \n"
                           + "\t -N(AME)       ･･･ NAME:名前定義             \n"
                           + "\t -C(ellStyle)  ･･･ CellStyle:書式のスタイル  \n"
                           ;
                System.err.println( msg );
            }
        }
    }
}
