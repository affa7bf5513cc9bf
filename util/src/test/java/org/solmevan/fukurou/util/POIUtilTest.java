/*
 * JUnit tests for the util-package POIUtil, one per reader or listing that a main() option uses.
 * They build .ppt, .xls and .xlsx files with POI in a temporary folder and read a stored .doc
 * file. Every POIEvent call is gathered as "text|title|[indexes]" and compared with an expected
 * list. For PowerPoint the index arrays hold slide and shape numbers, and for Excel they hold
 * sheet, row and column numbers.
 */
package org.solmevan.fukurou.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * org.solmevan.fukurou.util.POIUtil の main() の各オプションが呼び出す処理のテストです。
 */
public class POIUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** POI では書けないので、LibreOffice で作った .doc です。 */
	private static final String DOC = "src/test/resources/sample.doc";

	/** 受け取った要素を "text|title|index..." の形で貯めるイベントです。 */
	private static final class Collect implements POIEvent {
		private final List<String> items = new ArrayList<String>();
		public void readText( final String text,final String title,final int... indexes ) {
			// Arrays.toString renders the indexes as "[0, 0, 2]", and a null text shows as "null".
			items.add( text + "|" + title + "|" + Arrays.toString( indexes ) );
		}
	}

	private String save( final Workbook wb,final String name ) throws Exception {
		final File file = tmp.newFile( name );
		final OutputStream out = new FileOutputStream( file );
		// The stream is closed even if write fails.
		try { wb.write( out ); } finally { out.close(); }
		return file.getPath();
	}

	/** Sheet1 に A1,C1(B1 は無し)、2行目は無し、A3。Sheet2 に A1。 */
	private String book( final Workbook wb,final String name ) throws Exception {
		// Leaves out cell B1 and the whole of row 1, so the tests can check how readers treat
		// gaps.
		final Sheet s1 = wb.createSheet( "Sheet1" );
		final Row r0 = s1.createRow( 0 );
		r0.createCell( 0 ).setCellValue( "a1" );
		r0.createCell( 2 ).setCellValue( 3 );
		s1.createRow( 2 ).createCell( 0 ).setCellValue( true );
		wb.createSheet( "Sheet2" ).createRow( 0 ).createCell( 0 ).setCellValue( "x" );
		return save( wb,name );
	}


	@Test
	public void optionA_extractsAllText() throws Exception {
		final String text = POIUtil.getText( DOC );
		assertTrue( text, text.contains( "First paragraph." ) && text.contains( "Second paragraph." ) );
	}

	@Test
	public void optionW_readsParagraphsWithSectionTitle() {
		final Collect ev = new Collect();
		POIUtil.wordReader( DOC,ev );
		// Every paragraph is expected to carry the first paragraph's text "Owl report" as its
		// title.
		assertEquals( Arrays.asList(
				"Owl report|Owl report|[0, 0, 0]",
				"First paragraph.|Owl report|[0, 0, 1]",
				"Second paragraph.|Owl report|[0, 0, 2]" ), ev.items );
	}

	@Test
	public void optionP_readsTextOfEachSlide() throws Exception {
		final SlideShow show = new SlideShow();
		for( final String txt : new String[] { "one","two" } ) {
			final Slide slide = show.createSlide();
			slide.addTitle().setText( "Title " + txt );
			final TextBox box = new TextBox();
			box.setText( "body " + txt );
			slide.addShape( box );
		}
		final File file = tmp.newFile( "a.ppt" );
		final OutputStream out = new FileOutputStream( file );
		try { show.write( out ); } finally { out.close(); }

		final Collect ev = new Collect();
		POIUtil.pptReader( file.getPath(),ev );
		// Each shape is expected to carry its slide's title, and the indexes are the slide number
		// then the shape number, with the title shape first.
		assertEquals( Arrays.asList(
				"Title one|Title one|[0, 0]", "body one|Title one|[0, 1]",
				"Title two|Title two|[1, 0]", "body two|Title two|[1, 1]" ), ev.items );
	}

	@Test
	public void optionE_readsOnlyCellsWithValue() throws Exception {
		final Collect ev = new Collect();
		POIUtil.excelReader( book( new HSSFWorkbook(),"a.xls" ),ev );
		// Without the flag only existing cells are reported, and C1 keeps its column index 2.
		assertEquals( Arrays.asList(
				"a1|Sheet1|[0, 0, 0]", "3|Sheet1|[0, 0, 2]", "true|Sheet1|[0, 2, 0]",
				"x|Sheet2|[1, 0, 0]" ), ev.items );
	}

	@Test
	public void optionF_readsMissingCellsAndRowsAsNull() throws Exception {
		final Collect ev = new Collect();
		POIUtil.excelReader( book( new XSSFWorkbook(),"a.xlsx" ),ev,true );
		// With true, the missing B1 comes as null with its column index, and the missing row 1
		// comes as null with column -1.
		assertEquals( Arrays.asList(
				"a1|Sheet1|[0, 0, 0]", "null|Sheet1|[0, 0, 1]", "3|Sheet1|[0, 0, 2]",
				"null|Sheet1|[0, 1, -1]", "true|Sheet1|[0, 2, 0]",
				"x|Sheet2|[1, 0, 0]" ), ev.items );
	}

	@Test
	public void optionS_N_C_listSheetsNamesAndStyles() throws Exception {
		final HSSFWorkbook wb = new HSSFWorkbook();
		book( wb,"sheets.xls" );
		final String[][] defs = { { "Price","Sheet1!$C$1" },{ "Area","Sheet2!$A$1:$B$2" } };
		for( final String[] def : defs ) {
			wb.createCellStyle().setUserStyleName( def[0] + "Style" );
			final Name name = wb.createName();
			name.setNameName( def[0] );
			name.setRefersToFormula( def[1] );
		}

		final Workbook read = POIUtil.createWorkbook( save( wb,"names.xls" ) );
		assertArrayEquals( new String[] { "Sheet1","Sheet2" }, POIUtil.getSheetNames( read ) );
		// Area is expected before Price, even though Price was defined first.
		assertArrayEquals( new String[] { "Area\tSheet2!$A$1:$B$2","Price\tSheet1!$C$1" }, POIUtil.getNames( read ) );
		assertArrayEquals( new String[] { "AreaStyle","PriceStyle" }, POIUtil.getStyleNames( read ) );
	}

	@Test
	public void optionXE_readsEachSheetInWorkbookOrder() throws Exception {
		final XSSFWorkbook wb = new XSSFWorkbook();
		wb.createSheet( "First" ).createRow( 1 ).createCell( 27 ).setCellValue( "f" );
		final Row row = wb.createSheet( "メモ" ).createRow( 0 );
		row.createCell( 0 ).setCellValue( "m" );
		row.createCell( 1 ).setCellValue( 2.5 );
		wb.setSheetOrder( "メモ",0 );	// シートの定義順と、関連(rId)の順を変えます。

		final Collect ev = new Collect();
		final File file = new File( save( wb,"a.xlsx" ) );
		POIUtil.excelReader2( file.getPath(),ev );
		assertEquals( Arrays.asList(
				"m|メモ|[0, 0, 0]", "2.5|メモ|[0, 0, 1]", "f|First|[1, 1, 27]" ), ev.items );
		// /proc/self/fd lists the process's open descriptors, and none may resolve to the file
		// just read.
		for( final File fd : new File( "/proc/self/fd" ).listFiles() ) {	// 読み終えたファイルは閉じていること
			assertTrue( fd.getName(), !fd.getCanonicalFile().equals( file.getCanonicalFile() ) );
		}
	}

	@Test
	public void kigoAndRowColConvertAcrossOneTwoAndThreeLetters() {
		final String[] kigo = { "A","Z","AA","ZZ","AAA" };
		final int[]    col  = {  0, 25, 26, 701, 702 };
		for( int i=0; i<kigo.length; i++ ) {
			// The label plus "10" gives zero-based row 9, and the columns cross the one-, two- and
			// three-letter boundaries (Z=25, AA=26, ZZ=701, AAA=702).
			assertArrayEquals( kigo[i], new int[] { 9,col[i] }, POIUtil.kigo2rowCol( kigo[i] + "10" ) );
			// rowCol2kigo is expected to give only the column letters, with no row digits.
			assertEquals( kigo[i], POIUtil.rowCol2kigo( 9,col[i] ) );
		}
	}

	@Test
	public void getValueFormatsDateAndNumberCells() {
		final HSSFWorkbook wb = new HSSFWorkbook();
		final Row row = wb.createSheet( "S" ).createRow( 0 );
		final Cell date = row.createCell( 0 );
		final Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set( 2024,Calendar.MARCH,15 );
		date.setCellValue( cal );
		final CellStyle style = wb.createCellStyle();
		style.setDataFormat( wb.createDataFormat().getFormat( "yyyy/mm/dd" ) );
		date.setCellStyle( style );
		row.createCell( 1 ).setCellValue( 1.234567 );
		row.createCell( 2 ).setCellFormula( "B1*2" );

		assertEquals( "20240315000000", POIUtil.getValue( date ) );
		// 1.234567 is expected rounded to four decimals as "1.2346", and the formula doubles it to
		// 2.469134, read as "2.4691".
		assertEquals( "1.2346", POIUtil.getValue( row.getCell( 1 ) ) );
		assertEquals( "2.4691", POIUtil.getValue( row.getCell( 2 ) ) );
		assertEquals( "B1*2", row.getCell( 2 ).getCellFormula() );	// 読むだけで数式を消さないこと
	}

	@Test
	public void autoCellSizeSkipsSheetWithoutRows() {
		final HSSFWorkbook wb = new HSSFWorkbook();
		// The empty sheet comes first, so autoCellSize has to pass over a sheet with no rows.
		wb.createSheet( "Empty" );
		final Sheet sheet = wb.createSheet( "S" );
		sheet.createRow( 0 ).createCell( 0 ).setCellValue( "a rather long value" );

		POIUtil.autoCellSize( wb,2,0 );
		assertTrue( sheet.getDefaultColumnWidth() * 256 < sheet.getColumnWidth( 0 ) );
	}
}
