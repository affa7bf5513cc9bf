/*
 * JUnit tests for the model-package POIUtil. They build Word, PowerPoint and Excel files with POI
 * in a temporary folder, and also read a stored .doc file. The tests cover whole-text extraction,
 * item-by-item reading through a TextConverter, listing of sheets, names and styles, and reading
 * and writing cell values. They also check cell label conversion, the trimming of trailing empty
 * rows and column sizing. Read results are turned into "value|comment" strings so that each
 * expectation is a plain list.
 */
package org.solmevan.fukurou.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solmevan.fukurou.system.OgRuntimeException;

/**
 * org.solmevan.fukurou.model.POIUtil の main() の各オプションと、公開メソッドのテストです。
 */
public class POIUtilTest {
    /**
     * The rule creates a new temporary folder before each test and deletes it afterwards, so files
     * from write() and sjis() never outlive one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** POI では書けないので、LibreOffice で作った .doc です。 */
    private static final File DOC = new File( "src/test/resources/sample.doc" );

    /** main() の -L と同じように、受け取った値とコメントを貯めます。 */
    private static List<String> lines( final File file , final String enc ) {
        final List<String> out = new ArrayList<>();
        // Records "value|comment" and returns null, which tells the reader to change nothing.
        final TextConverter<String,String> conv = (val,cmnt) -> { out.add( val + "|" + cmnt ); return null; };
        // A null enc selects the reader chosen by file suffix, and any other value selects the
        // plain-text reader with that encoding.
        if ( enc == null ) { POIUtil.textReader( file , conv ); }
        else               { POIUtil.textReader( file , conv , enc ); }
        return out;
    }

    /**
     * Writes the given POI document to a new temp file. Anything that is not a Workbook,
     * XWPFDocument or XMLSlideShow is cast to HSLFSlideShow.
     */
    private File write( final String name , final Object doc ) throws Exception {
        final File file = tmp.newFile( name );
        // try-with-resources closes the stream even when write throws.
        try ( OutputStream out = new FileOutputStream( file ) ) {
            if      ( doc instanceof Workbook      ) { ((Workbook)doc).write( out ); }
            else if ( doc instanceof XWPFDocument  ) { ((XWPFDocument)doc).write( out ); }
            else if ( doc instanceof XMLSlideShow  ) { ((XMLSlideShow)doc).write( out ); }
            else                                     { ((HSLFSlideShow)doc).write( out ); }
        }
        return file;
    }

    /** Sheet1 に A1="owl", B1=3、Data に A1=true を持つ Workbook です。 */
    private static Workbook book( final Workbook wb ) {
        // Puts a string, a number and a boolean on two sheets, so each reader has to handle three
        // cell types.
        final Row row = wb.createSheet( "Sheet1" ).createRow( 0 );
        row.createCell( 0 ).setCellValue( "owl" );
        row.createCell( 1 ).setCellValue( 3 );
        wb.createSheet( "Data" ).createRow( 0 ).createCell( 0 ).setCellValue( true );
        return wb;
    }

    /** 拡張子ごとに、POI で作ったファイル(doc は既存)と、-L で得られる行です。 */
    private Map<File,List<String>> office() throws Exception {
        final XWPFDocument docx = new XWPFDocument();
        final XMLSlideShow pptx = new XMLSlideShow();
        final HSLFSlideShow ppt = new HSLFSlideShow();
        // All three documents get the same texts in the same order, so one expected list serves
        // docx, ppt and pptx, with the item index as the comment.
        for ( final String txt : new String[] { "first" , "second" } ) {
            docx.createParagraph().createRun().setText( txt );
            pptx.createSlide().createTextBox().setText( txt );
            ppt.createSlide().createTextBox().setText( txt );
        }
        final List<String> two = Arrays.asList( "first|0" , "second|1" );
        // The number 3 is expected as "3", not "3.0", and each comment is the sheet name plus the
        // cell label.
        final List<String> cells = Arrays.asList( "owl|Sheet1!A1" , "3|Sheet1!B1" , "true|Data!A1" );

        // The LinkedHashMap keeps the files in insertion order, so a failing format is reported in
        // a stable order.
        final Map<File,List<String>> map = new LinkedHashMap<>();
        map.put( DOC , Arrays.asList( "Owl report|0" , "First paragraph.|1" , "Second paragraph.|2" ) );
        map.put( write( "a.docx" , docx ) , two );
        map.put( write( "a.ppt"  , ppt  ) , two );
        map.put( write( "a.pptx" , pptx ) , two );
        map.put( write( "a.xls"  , book( new HSSFWorkbook() ) ) , cells );
        map.put( write( "a.xlsx" , book( new XSSFWorkbook() ) ) , cells );
        return map;
    }

    private File sjis() throws Exception {
        final File file = tmp.newFile( "a.txt" );
        // Writes two lines as Shift_JIS bytes, so the text only reads back correctly with that
        // encoding.
        Files.write( file.toPath() , "ふくろう\n二行目\n".getBytes( Charset.forName( "Shift_JIS" ) ) );
        return file;
    }

    @Test
    public void optionA_extractsAllTextOfEachKind() throws Exception {
        for ( final Map.Entry<File,List<String>> ent : office().entrySet() ) {
            final String text = POIUtil.extractor( ent.getKey() );
            // Only the first two expected values are checked. For the .doc this leaves out its
            // third paragraph, and for Excel files it leaves out the boolean cell.
            for ( final String line : ent.getValue().subList( 0 , 2 ) ) {   // xlsx は true を 1 と出す
                // Takes the part before '|': "owl|Sheet1!A1" gives "owl".
                final String val = line.substring( 0 , line.indexOf( '|' ) );
                assertTrue( ent.getKey() + ":" + text , text.contains( val ) );
            }
        }
    }

    @Test
    public void optionA_withEncodingReadsTextFileWhole() throws Exception {
        assertEquals( "ふくろう\n二行目\n" , POIUtil.extractor( sjis() , "Shift_JIS" ) );
    }

    @Test
    public void optionL_passesEachItemOfEachKind() throws Exception {
        for ( final Map.Entry<File,List<String>> ent : office().entrySet() ) {
            // The file name is the assertion message, so a failure shows which format broke.
            assertEquals( ent.getKey().getName() , ent.getValue() , lines( ent.getKey() , null ) );
        }
    }

    @Test
    public void optionL_withEncodingPassesEachLine() throws Exception {
        // Text lines get zero-based line numbers as their comments.
        assertEquals( Arrays.asList( "ふくろう|0" , "二行目|1" ) , lines( sjis() , "Shift_JIS" ) );
    }

    @Test(expected = OgRuntimeException.class)
    public void optionL_refusesOtherSufix() throws Exception {
        // sjis() makes a .txt file, and without an encoding the suffix-based reader is expected to
        // reject it with OgRuntimeException.
        lines( sjis() , null );
    }

    @Test
    public void optionS_N_C_listSheetsNamesAndStyles() throws Exception {
        final HSSFWorkbook wb = (HSSFWorkbook)book( new HSSFWorkbook() );
        final String[][] defs = { { "Price" , "Sheet1!$B$1" } , { "Area" , "Data!$A$1:$B$2" } };
        for ( final String[] def : defs ) {
            // Each defined name gets a matching user style called name + "Style".
            wb.createCellStyle().setUserStyleName( def[0] + "Style" );
            final Name name = wb.createName();
            name.setNameName( def[0] );
            name.setRefersToFormula( def[1] );
        }

        // Writing and reading back checks that the names and styles survive in the saved .xls.
        final Workbook read = POIUtil.createWorkbook( write( "names.xls" , wb ) );
        assertArrayEquals( new String[] { "Sheet1" , "Data" } , POIUtil.getSheetNames( read ) );
        // Each name is expected as "name<TAB>formula", with Area before Price even though Price
        // was defined first.
        assertArrayEquals( new String[] { "Area\tData!$A$1:$B$2" , "Price\tSheet1!$B$1" } , POIUtil.getNames( read ) );
        assertArrayEquals( new String[] { "AreaStyle" , "PriceStyle" } , POIUtil.getStyleNames( read ) );
    }

    @Test
    public void setValueFollowsCellType() {
        final Row row = new HSSFWorkbook().createSheet().createRow( 0 );
        final Cell num = row.createCell( 0 );
        num.setCellValue( 1 );
        final Cell bool = row.createCell( 1 );
        bool.setCellValue( false );
        final Cell str = row.createCell( 2 );
        str.setCellValue( "old" );
        final Cell gone = row.createCell( 3 );
        gone.setCellValue( "old" );

        // The text is expected to be converted to the cell's current type: "2.5" becomes numeric
        // 2.5, "TRUE" becomes boolean true, and a string cell just takes the text.
        POIUtil.setValue( num , "2.5" );
        POIUtil.setValue( bool , "TRUE" );
        POIUtil.setValue( str , "new" );
        // A null value is expected to leave the cell BLANK.
        POIUtil.setValue( gone , null );

        assertEquals( 2.5 , num.getNumericCellValue() , 0 );
        assertTrue( bool.getBooleanCellValue() );
        assertEquals( "new" , str.getStringCellValue() );
        assertEquals( CellType.BLANK , gone.getCellTypeEnum() );
    }

    @Test
    public void getValueEvaluatesFormulaAndFormatsDateAndNumber() {
        final HSSFWorkbook wb = new HSSFWorkbook();
        final Row row = wb.createSheet().createRow( 0 );
        final Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so the date is midnight and is expected to end in
        // "000000".
        cal.clear();
        cal.set( 2024 , Calendar.MARCH , 15 );
        // Formats and values pair up by index and go into columns A to D.
        final String[] formats = { "yyyy/mm/dd" , "General" , "General" , "#,##0.00" };
        final Object[] values  = { cal , 3d , 1.25 , 12345.678 };
        for ( int i=0; i<formats.length; i++ ) {
            final Cell cell = row.createCell( i );
            final CellStyle style = wb.createCellStyle();
            style.setDataFormat( wb.createDataFormat().getFormat( formats[i] ) );
            cell.setCellStyle( style );
            if ( values[i] instanceof Calendar ) { cell.setCellValue( (Calendar)values[i] ); }
            else                                 { cell.setCellValue( (Double)values[i] ); }
        }
        // B1 holds 3, so the formula is expected to read as "6".
        row.createCell( 4 ).setCellFormula( "B1*2" );

        final List<String> got = new ArrayList<>();
        for ( final Cell cell : row ) { got.add( POIUtil.getValue( cell ) ); }
        // General numbers lose their trailing ".0", and "#,##0.00" rounds 12345.678 to
        // "12,345.68".
        assertEquals( Arrays.asList( "20240315000000" , "3" , "1.25" , "12,345.68" , "6" ) , got );
        assertEquals( "B1*2" , row.getCell( 4 ).getCellFormula() );     // 読むだけで数式を消さないこと
    }

    @Test
    public void kigoAndCelKigoConvert() {
        // Text without a cell label gives {-1,-1}. "B3" gives zero-based row 2 and column 1, and
        // "2-5" is taken directly as row 2, column 5.
        assertArrayEquals( new int[] { -1 , -1 } , POIUtil.kigo2rowCol( "SHEET" ) );
        assertArrayEquals( new int[] { 2 , 1 }   , POIUtil.kigo2rowCol( "B3" ) );
        assertArrayEquals( new int[] { 2 , 5 }   , POIUtil.kigo2rowCol( "2-5" ) );
        // Columns are zero-based and rows show one-based in the label: column 25 is Z, 26 is AA,
        // 702 is AAA, and row 9 shows as "10".
        assertEquals( "Z1"    , POIUtil.getCelKigo( 0 , 25 ) );
        assertEquals( "AA2"   , POIUtil.getCelKigo( 1 , 26 ) );
        assertEquals( "AAA10" , POIUtil.getCelKigo( 9 , 702 ) );
    }

    @Test
    public void activeWorkbookDropsTrailingRowsWithoutCells() {
        final Workbook wb = new HSSFWorkbook();
        final Sheet sheet = wb.createSheet();
        sheet.createRow( 0 ).createCell( 0 ).setCellValue( "kept" );
        // Rows 1 and 3 exist but hold no cells.
        sheet.createRow( 1 );
        sheet.createRow( 3 );

        POIUtil.activeWorkbook( wb , false );
        // Both cell-less rows after row 0 are expected to be removed, so the last row number drops
        // to 0.
        assertEquals( 0 , sheet.getLastRowNum() );
        assertEquals( "kept" , sheet.getRow( 0 ).getCell( 0 ).getStringCellValue() );
    }

    @Test
    public void autoCellSizeWidensToContentUpToMultiple() {
        final Workbook wb = new HSSFWorkbook();
        // The first sheet has no rows, and autoCellSize must pass over it.
        wb.createSheet();       // 行の無いシートは飛ばすこと
        final Sheet sheet = wb.createSheet();
        final Row row = sheet.createRow( 0 );
        row.createCell( 0 ).setCellValue( "twelve chars" );
        // A string of 100 'w' characters, long enough to reach the width cap.
        row.createCell( 1 ).setCellValue( new String( new char[100] ).replace( '\0' , 'w' ) );
        // Column widths are in 1/256 of a character, so with a multiple of 2 the cap is twice the
        // default width.
        final int max = sheet.getDefaultColumnWidth() * 256 * 2;

        POIUtil.autoCellSize( wb , 2 , 0 );
        final int width = sheet.getColumnWidth( 0 );
        // The short text is expected to widen past the default width but stay under the cap.
        assertTrue( String.valueOf( width ) , sheet.getDefaultColumnWidth() * 256 < width && width < max );
        // The long text is expected to be clamped exactly to the cap.
        assertEquals( max , sheet.getColumnWidth( 1 ) );
    }

    @Test
    public void isPOIByExtension() {
        // The suffix check ignores case, so "a.XLSX" counts as a POI file.
        assertTrue( POIUtil.isPOI( new File( "a.XLSX" ) ) );
        assertFalse( POIUtil.isPOI( new File( "a.txt" ) ) );
    }
}
