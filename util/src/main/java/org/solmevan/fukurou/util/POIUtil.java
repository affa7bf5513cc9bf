/*
 * Reads Word (.doc), PowerPoint (.ppt) and Excel files with Apache POI and passes each text
 * element to a caller-supplied POIEvent through readText, with the text, a title or sheet name,
 * and position indexes. Excel is read in two ways. excelReader loads the whole workbook through
 * createWorkbook and walks its sheets, rows and cells. excelReader2 streams each xlsx sheet's XML
 * through a SAX SheetHandler, which looks up shared strings and converts each cell reference with
 * kigo2rowCol. getValue and getNumericTypeString turn a cell into a string for excelReader and
 * activeWorkbook. Further helpers resize columns, remove empty trailing rows and list sheet,
 * defined and style names; main exposes most of these as command-line modes.
 */
package org.solmevan.fukurou.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.SheetUtil;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * apache.poi を使用して、Word、PowerPoint、Excel のファイルを読み取るユーティリティクラスです。<br>
 * 読み取った要素毎に、POIEvent のイベント処理を呼び出します。<br>
 */
public final class POIUtil {
	private static final String VERSION = "6.0.2.5 (2014/10/31)" ;

	/**
	 * Platform line separator, placed between the file path and the cause message in thrown
	 * exceptions and used as the row break in main's full-Excel mode.
	 */
	private static final String CR = System.getProperty( "line.separator" ) ;

	/** 使用するSAXパーサーのクラス名 */
	public static final String SAX_PARSER   = "org.apache.xerces.parsers.SAXParser";

	/** インスタンスは作成しません。 */
	private POIUtil(){}

	/**
	 * ファイルをテキストとして読み取ります。<br>
	 *
	 * @param	filePath	ファイル名
	 *
	 * @return	ファイルから、読み取ったテキスト
	 */
	public static String getText( final String filePath ) {
		// ExtractorFactory detects the format from the stream and picks a matching extractor. Any
		// failure, including an unsupported format, is wrapped in a RuntimeException that carries
		// the file path.
		BufferedInputStream	in		= null;
		POITextExtractor	extractor	= null;
		try {
			in = new BufferedInputStream( new FileInputStream( filePath ) );
			extractor = ExtractorFactory.createExtractor( in );
			return extractor.getText();
		}
		catch( Exception ex ) {
			throw new RuntimeException( "\u30d5\u30a1\u30a4\u30eb\u51e6\u7406\u30a8\u30e9\u30fc[" + filePath + "]" + CR + ex.getMessage(),ex );
		}
		finally {
			// The extractor is closed before the stream it was built on.
			Closer.ioClose( extractor );
			Closer.ioClose( in );
		}
	}

	/**
	 * MS Word を読み取ります。行をイベント処理。<br>
	 * 1文字以上のある行のみをイベント処理します。<br>
	 * 同じセクションで最初に文字のある行を、タイトルとして渡します。<br>
	 *
	 * @param	filePath	ファイル名
	 * @param	event		POIEventイベントクラス（要素毎の処理）
	 */
	public static void wordReader( final String filePath,final POIEvent event ) {
		BufferedInputStream	in		= null;
		// One buffer is reused for every paragraph and is cleared before each one.
		StringBuilder		buf		= new StringBuilder( 200 );
		try{
			in = new BufferedInputStream( new FileInputStream( filePath ) );
			final HWPFDocument	doc	= new HWPFDocument( in );
			final Range			rng	= doc.getRange();
			String title;
			// Counts form feeds across the whole document and is not reset per section. Paragraphs
			// before the first page break report 0, and the paragraph holding the first break
			// already reports 1.
			int	pageNo	= 0;

			for(int sec = 0 ; sec < rng.numSections() ; sec++ ) {
				final Section section = rng.getSection( sec );
				// Reset per section, so the first non-blank paragraph of each section becomes that
				// section's title and is reported with itself as title.
				title = null;
				for( int par=0; par < section.numParagraphs(); par++ ) {
					final Paragraph para = section.getParagraph( par );
					// 改ページ(0x0c)を含む場合は、ページ番号を加算します。
					if( para.text().indexOf( 0x0c ) >=0 ) { pageNo++; }
					buf.setLength( 0 );	// clear
					for( int run=0; run<para.numCharacterRuns(); run++ ){
						// stripFields removes field markup from each character run before the runs
						// are joined into the paragraph text.
						buf.append( Range.stripFields( para.getCharacterRun( run ).text() ) ) ;
					}

					if( 0 < buf.toString().trim().length() ) {
						if( title == null ) { title = buf.toString().trim(); }
						// The indexes are section, page and paragraph number. The paragraph number
						// counts blank paragraphs too, so reported numbers can skip values.
						event.readText( buf.toString().trim(),title,sec,pageNo,par );
					}
				}
			}
		}
		catch( IOException ex ) {
			throw new RuntimeException( "\u30d5\u30a1\u30a4\u30eb\u8aad\u8fbc\u307f\u30a8\u30e9\u30fc[" + filePath + "]" + CR + ex.getMessage(),ex );
		}
		finally {
			Closer.ioClose( in );
		}
	}

	/**
	 * MS PowerPoint を読み取ります。スライド毎にイベント処理。<br>
	 * 1文字以上のある行のみをイベント処理します。
	 *
	 * @param	filePath	ファイル名
	 * @param	event		POIEventイベントクラス（要素毎の処理）
	 */
	public static void pptReader( final String filePath,final POIEvent event ) {
		BufferedInputStream	in		= null;

		try{
			in = new BufferedInputStream( new FileInputStream( filePath ) );
			final HSLFSlideShow  hslfShow = new HSLFSlideShow( in );
			final SlideShow show  = new SlideShow( hslfShow );
			final Slide[] slide   = show.getSlides();

			String title;
			for( int si=0; si<slide.length; si++ ){
				// getTitle may return null for a slide without a title, and that null is passed on
				// as the title.
				title = slide[si].getTitle();
				final TextRun[] texRun = slide[si].getTextRuns();
				// ti counts every text run, empty ones included, so the run indexes given to
				// readText can have gaps.
				for( int ti=0; ti<texRun.length; ti++ ){
					final String text = texRun[ti].getText().trim(); // trim
					if( 0 < text.length() ) {
						event.readText( text,title,si,ti );
					}
				}
			}
		}
		catch( IOException ex ) {
			throw new RuntimeException( "\u30d5\u30a1\u30a4\u30eb\u8aad\u8fbc\u307f\u30a8\u30e9\u30fc[" + filePath + "]" + CR + ex.getMessage(),ex );
		}
		finally {
			Closer.ioClose( in );
		}
	}

	/**
	 * MS Excel を読み取ります。Cel毎にイベント処理。<br>
	 * 中身のある Celのみをイベント処理します。<br>
	 *
	 * @param	filePath	ファイル名
	 * @param	event		POIEventイベントクラス（要素毎の処理）
	 */
	public static void excelReader( final String filePath,final POIEvent event ) {
		excelReader( filePath,event,false );
	}

	/**
	 * MS Excel を読み取ります。Cel毎にイベント処理。<br>
	 * allOut=trueにすると、中身のない Cel,Rowも含めて処理します。<br>
	 *
	 * @param	filePath	ファイル名
	 * @param	event		POIEventイベントクラス（要素毎の処理）
	 * @param	allOut		中身のない Cel,Rowも含めて処理するかどうか（true:含める）
	 */
	public static void excelReader( final String filePath,final POIEvent event,final boolean allOut ) {
		// The whole workbook is loaded into memory before any callback is made.
		final Workbook  book    = createWorkbook( filePath );

		for( int si=0; si<book.getNumberOfSheets(); si++ ) {
			final Sheet sheet   = book.getSheetAt(si);
			final String sname  = sheet.getSheetName();
			// With allOut the walk starts at row 0, so missing leading rows are also reported.
			// Otherwise it starts at the sheet's first stored row.
			final int startRow  = allOut ? 0 : sheet.getFirstRowNum() ;
			final int endRow    = sheet.getLastRowNum();
			for(int ri=startRow; ri<=endRow; ri++) {
				final Row row  = sheet.getRow( ri );
				if( row != null ) {
					final short startCell = allOut ? 0 : row.getFirstCellNum() ;
					// getLastCellNum is one past the last cell index, so the loop's upper bound is
					// exclusive.
					final short endCell   = row.getLastCellNum();
					for(int ci=startCell; ci<endCell; ci++) {
						final Cell cell =  row.getCell( ci );
						// Blank cells are treated like missing ones, and are reported only when
						// allOut is set.
						if( cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK ) {
							event.readText( getValue(cell), sname,si,ri,ci ) ;
						}
						else if( allOut ) {
							// Cel が存在しないか空の場合は、null を渡します。
							event.readText( null, sname,si,ri,ci ) ;
						}
					}
				}
				else if( allOut ) {
					// Row が存在しない場合は、列番号 -1 で null を渡します。
					event.readText( null, sname,si,ri,-1 ) ;
				}
			}
		}
	}

	/**
	 * Excel(xlsx) を読み取ります。Cel毎にイベント処理。<br>
	 * 中身のある Celのみをイベント処理します。<br>
	 *
	 * @param	filePath	ファイル名
	 * @param	event		POIEventイベントクラス（要素毎の処理）
	 */
	public static void excelReader2( final String filePath,final POIEvent event ) {
		InputStream  in	 = null;
		OPCPackage   pkg = null;
		try {
			// READ access opens the package read-only.
			pkg = OPCPackage.open( filePath,PackageAccess.READ );	// 読取のみ(閉じても書き戻さない)
			XSSFReader r = new XSSFReader( pkg );
			// Sheet names come from the workbook part and are matched to sheet streams by
			// position. This relies on getSheetsData returning sheets in the same workbook order.
			String[] sheetNames = getSheetNames( r );

			XMLReader parser = XMLReaderFactory.createXMLReader( SAX_PARSER );
			// This feature makes the parser reject any document that contains a DOCTYPE
			// declaration. The same setting is used in getSheetNames.
			parser.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			SharedStringsTable sst 		  = r.getSharedStringsTable();
			// One parser and one handler are reused for every sheet. The handler keeps the current
			// sheet in fields, which is why setSheetName must be called before each parse.
			SheetHandler 	   handler 	  = new SheetHandler( sst,event );
			parser.setContentHandler( handler );

			final Iterator<InputStream> sheets = r.getSheetsData();	// ワークブックのシート順
			// The loop count comes from the name list, and sheets.next() is called once per name.
			for( int si=0; si<sheetNames.length; si++ ) {
				// 最初に名前をセットする。
				handler.setSheetName( sheetNames[si],si );

				try{
					in =  sheets.next();
					parser.parse( new InputSource( in ) );
				}
				finally {
					// Each sheet stream is closed even when parsing fails. The exception then
					// reaches the outer catch and is rethrown with the file path.
					Closer.ioClose( in );
				}
			}
		}
		catch( Exception ex ) {
			throw new RuntimeException( ".xlsx\u306e\u30d5\u30a1\u30a4\u30eb\u89e3\u6790\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002 filename=" + filePath + "\n"  + ex.getMessage(),ex );
		}
		finally {
			// Closing the package closes the file. Because it was opened with READ, nothing is
			// written back.
			Closer.ioClose( pkg );
		}
	}

	/** Sheet内のタグを解析するためのクラスです。 */
	private static final class SheetHandler extends DefaultHandler {
		private final SharedStringsTable sst;
		private final POIEvent   event;
		/**
		 * Collects the character data of the element being read. It is emptied at the start of
		 * every element.
		 */
		private String 		lastContents;
		/**
		 * True when the current cell's t attribute is "s", meaning its v text is an index into the
		 * shared strings table rather than the value itself.
		 */
		private boolean 	isSST;

		private String 	sheetName 	= null;
		private int		sheetIndex	= -1;
		private String 	cellRef;
		/**
		 * Zero-based row and column of the current cell, converted from the r attribute by
		 * kigo2rowCol.
		 */
		private int[] 	rowCol;

		private SheetHandler(
			final SharedStringsTable sst,
			final POIEvent   event ) {
			this.sst   	 = sst;
			this.event	 = event;
		}

		private void setSheetName( final String sheetName,final int sheetIndex ) {
			this.sheetName	= sheetName;
			this.sheetIndex	= sheetIndex;
		}

		@Override
		public void startElement(
			final String 		uri,
			final String 		localName,
			final String 		name,
			final Attributes 	attributes) {

			// Matches on the qualified name exactly, so elements are recognised only when they
			// have no namespace prefix.
			if ("c".equals(name)) {
				cellRef = attributes.getValue("r");
				rowCol	= kigo2rowCol( cellRef );
				isSST = "s".equals(attributes.getValue("t"));
			}

			lastContents = "";
		}

		@Override
		public void endElement(
			final String	uri,
			final String	localName,
			final String	name)
			 {
			if ("v".equals( name ) ) {
				// 共有文字列の場合は、インデックスから文字列を取り出します。
				if (isSST) {
					int idx = Integer.parseInt( lastContents );
					// The shared string entry is wrapped in XSSFRichTextString to get plain text,
					// and isSST is cleared for the next cell.
					lastContents = new XSSFRichTextString( sst.getEntryAt( idx ) ).toString();
					isSST = false;
				}

				// The position comes from the enclosing c element. The value is the raw v text,
				// for example an unformatted number or formula result.
				event.readText( lastContents , sheetName,sheetIndex,rowCol[0],rowCol[1] ) ;
			}
		}

		@Override
		public void characters( final char[] ch, final int start, final int length) {
			// The parser may deliver one text node in several chunks, so the chunks are appended
			// rather than assigned.
			lastContents += new String(ch, start, length);
		}
	}

	/**
	 * A1 のようなセル記号を、行と列の番号(0始まり)に変換します。<br>
	 *
	 * @param	KIGO		A1 のようなセル記号
	 *
	 * @return	[0]:行、[1]:列
	 */
	public static int[] kigo2rowCol( final String KIGO ) {
		int row = 0, col= -1 ;
		for( int i=0; i<KIGO.length(); i++ ) {
			final char c = KIGO.charAt( i );
			// 英大文字の間は、列記号として扱います。
			if( ('A' <= c && c <= 'Z') ) {
				col = 26 * ( col + 1 ) + c - 'A' ;
			}
			else {
				row = Integer.parseInt( KIGO.substring( i ) ) - 1;
				break;
			}
		}

		return new int[] { row,col };
	}

	/**
	 * 列の番号(0始まり)から、AAAのような列記号を作成します。<br>
	 * 行の番号は使用しません。<br>
	 *
	 * @param	row		EXELの行
	 * @param	col		EXELの列
	 *
	 * @return	AAAのような表記
	 */
	public static String rowCol2kigo( final int row,final int col ) {
		String kigo = "" ;
		if( col < 26 ) {
			kigo = "" + (char)('A' + col) ;
		}
		else if( col < 26*26+26 ) {
			kigo = "" + (char)('A' -1 + col/26) + (char)('A' + col%26) ;
		}
		else {
			kigo = "" + (char)('A' -1 + (col/26-1)/26) + (char)('A' + (col/26-1)%26) + (char)('A' + col%26) ;
		}

		return kigo;
	}

	/** セルの値を文字列で取得します。 */
	public static String getValue(final Cell cell){

		if(cell == null){ return null; }

		String value = "";
		switch (cell.getCellType()){
			case Cell.CELL_TYPE_STRING:
				final RichTextString rtText = cell.getRichStringCellValue();
				if(rtText != null){ value = rtText.getString(); }
				break;

			case Cell.CELL_TYPE_NUMERIC:
				value = getNumericTypeString( cell );
				break;

			case Cell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA:
				// 数式の場合は、計算した結果の値を取得します。(数式はセルに残します)
				final Workbook wb = cell.getSheet().getWorkbook();
				// A new evaluator is created on every call. The computed result is cached in the
				// cell, and the formula itself stays.
				final FormulaEvaluator	evaluator	= wb.getCreationHelper().createFormulaEvaluator();
				try {
					// evaluateFormulaCell returns the result type. Error and blank results fall to
					// default and leave value as the empty string.
					switch( evaluator.evaluateFormulaCell( cell ) ) {
						case Cell.CELL_TYPE_STRING:		value = cell.getRichStringCellValue().getString();		break;
						case Cell.CELL_TYPE_NUMERIC:	value = getNumericTypeString( cell );					break;
						case Cell.CELL_TYPE_BOOLEAN:	value = String.valueOf( cell.getBooleanCellValue() );	break;
						default:	break;
					}
				}
				catch( final Throwable ex ) {
					// Any Throwable is wrapped, with the formula text and the cell location from
					// getCellMsg in the message.
					throw new RuntimeException( "\u30bb\u30eb\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u304c\u89e3\u6790\u3067\u304d\u307e\u305b\u3093\u3002Formula=["
									+ cell.getCellFormula() + "]" + CR + getCellMsg( cell ),ex );
				}
				break;
			default:
				break;
		}
		return value;
	}

	/**
	 * Numeric のセルの文字表記をゲットします。<br>
	 * 日付書式の場合は yyyyMMddHHmmss 形式、それ以外は小数点以下4桁までの数値にします。<br>
	 */
	public static String getNumericTypeString( final Cell cell ) {

		// Date-formatted cells go through DateUtil.getJavaDate and are written as yyyyMMddHHmmss.
		// All other numbers use a locale-dependent format.
		double dval   = cell.getNumericCellValue();
		final String value;
		if( DateUtil.isCellDateFormatted( cell ) ) {
			value = HybsDateUtil.getDate( DateUtil.getJavaDate( dval ).getTime(),"yyyyMMddHHmmss") ; // 20110114230810
		}
		else {
			final NumberFormat nf = NumberFormat.getInstance();
			if( nf instanceof DecimalFormat ) {
				((DecimalFormat)nf).applyPattern("#.####");
			}
			value = nf.format( dval );
		}

		return value;
	}

	/**
	 * 全シートの列幅を、自動的に最大サイズ（シートのデフォルト幅のfactor倍より大きくならない）に変更します。<br>
	 *
	 * @param	wb		Workbook
	 * @param	factor	最大幅を求める際に、デフォルト幅に掛ける係数
	 * @param	startRow	開始行(0インデックス)
	 */
	public static void autoCellSize( final Workbook wb,final int factor,final int startRow ){
		int defMaxWidth;
		for( int si=0; si<wb.getNumberOfSheets(); si++ ) {
			final Sheet sheet = wb.getSheetAt( si );
			// Widths are in 1/256 of a character. With a default width of 8 and factor 2 the cap
			// is 8*256*2=4096, and a negative factor gives a negative cap, which turns capping
			// off.
			defMaxWidth = sheet.getDefaultColumnWidth() * 256 *factor;
			final int startRow1 = sheet.getFirstRowNum();
			final int endRow1   = sheet.getLastRowNum();

			// 列の範囲は、シートの先頭行から求めます。
			final Row	row	= sheet.getRow( startRow1 );
			// A sheet whose first stored row is null is skipped. Only that first row's cells
			// decide which columns get resized.
			if( row == null ) { continue; }		// 行の無いシートは飛ばします。

			final int startCell = row.getFirstCellNum();
			final int endCell   = row.getLastCellNum();
			int width;
			double autoWidth ;

			// 開始行は、シートの先頭行と指定行の大きい方とする。
			final int startRow2 = startRow1 < startRow ? startRow : startRow1;

			for( int ci=startCell; ci<endCell; ci++ ) {
				// Measures content from startRow2 to the last row, with merged cells included. A
				// result of -1 means nothing measurable, and that column is left unchanged.
				autoWidth = SheetUtil.getColumnWidth( sheet, ci, true, startRow2, endRow1 );
				if( autoWidth >=0 ) {
					// For example, autoWidth 10.3 gives ceil(2636.8)=2637, which stays under a cap
					// of 4096.
					width = (int)Math.ceil(autoWidth * 256);
					// defMaxWidth 値がマイナスの場合は、考慮しない。
					if( defMaxWidth >=0 && width > defMaxWidth ) { width = defMaxWidth; }

					sheet.setColumnWidth( ci,width );
				}
			}
		}
	}

	/**
	 * 各シートの最終行から遡って、値も書式も無い行を削除します。<br>
	 * rmvcell=true の場合は、値も書式も無いセルを削除し、後続の行も処理を続けます。<br>
	 * rmvcell=false の場合は、値か書式のある最初の行で、そのシートの処理を終了します。<br>
	 *
	 * @param	wb		Workbook
	 * @param	rmvcell	空セルを削除し、値のある行以降も処理を続けるかのフラグ
	 */
	public static void activeWorkbook( final Workbook wb,final boolean rmvcell ){
		for( int si=0; si<wb.getNumberOfSheets(); si++ ) {
			final Sheet sheet = wb.getSheetAt( si );

			final int startRow = sheet.getFirstRowNum();
			final int endRow   = sheet.getLastRowNum();

			// Set once per sheet and never reset to true. After the first row with a value or
			// style, no earlier row of that sheet is removed.
			boolean chkFlag = true;
			Row		row;
			Cell	cel;
			// Rows are walked from last to first by index, so removing a row does not shift the
			// rows still to be checked.
			for( int ri=endRow; ri>=startRow && ri>=0; ri-- ) {
				row	= sheet.getRow( ri );
				if( row != null ) {
					final int startCell = row.getFirstCellNum();
					final int endCell   = row.getLastCellNum();

					// Starts at getLastCellNum, one past the last cell, where getCell returns
					// null. That first step does nothing.
					for( int ci=endCell; ci>=startCell && ci>=0; ci-- ) {
						cel = row.getCell( ci );
						if( cel != null ) {
							// getValue evaluates formula cells, so a formula that cannot be
							// evaluated makes this method throw.
							final String val = getValue( cel );

							if(  cel.getCellType() == Cell.CELL_TYPE_BLANK ||
								( val == null || val.length() == 0 ) ) {
								// 値も書式も無い場合は、空セルとして扱います。
								if( cel.getCellStyle() == null ){
									// Only the cell is removed here. The row is removed below only
									// if chkFlag is still true.
									if( rmvcell ) { row.removeCell( cel ); }	// 行(Row)内のみ除去の場合
								}
								else {
									// 値は無くても書式がある場合は、それ以上調べません。
									chkFlag = false;
									break;
								}
							}
							else {
								chkFlag = false;
								break;
							}
						}

					}

					if( chkFlag ) {
						// The row is removed only while every row checked so far, from the bottom
						// up, had no values or styles.
						sheet.removeRow( row );	// 該当行の削除
					}
					else if( !rmvcell ) {
						// 削除しない場合は、以降の行は調べません。
						break;
					}
				}
			}
		}
	}

	/**
	 * WorkbookFactoryの別名的な Method
	 *
	 * @param	filePath	ファイル名
	 *
	 * @return	org.apache.poi.ss.usermodel.Workbook
	 */
	public static Workbook createWorkbook( final String filePath ) {
		BufferedInputStream	in = null;
		try {
			in = new BufferedInputStream( new FileInputStream( filePath ) );
			// WorkbookFactory detects .xls or .xlsx from the stream content. The returned workbook
			// is owned by the caller, and the stream is closed in finally.
			return WorkbookFactory.create( in );	// WorkbookFactory
		}
		catch( final IOException ex ) {
			throw new RuntimeException( "\u30d5\u30a1\u30a4\u30eb\u8aad\u8fbc\u307f\u30a8\u30e9\u30fc[" + filePath + "]" + CR + ex.getMessage(),ex );
		}
		catch( final InvalidFormatException ex ) {
			// A format error gets its own message, separate from the read error above.
			throw new RuntimeException( "\u30d5\u30a1\u30a4\u30eb\u5f62\u5f0f\u30a8\u30e9\u30fc[" + filePath + "]" + CR + ex.getMessage(),ex );
		}
		finally {
			Closer.ioClose( in );
		}
	}

	/**
	 * Sheet 名を配列にして返します。<br>
	 *
	 * @param	wb	XSSFWorkbook/HSSFWorkbook
	 * @return	Sheet名を、定義順にした配列
	 */
	public static String[] getSheetNames( final Workbook wb ) {
		// Names are collected in sheet index order.
		final int	sheetNum 		  = wb.getNumberOfSheets();
		final String[]	SheetName = new String[sheetNum];
		for( int i=0; i<sheetNum; i++ ){
			final Sheet sheet = wb.getSheetAt( i );
			SheetName[i] = sheet.getSheetName();
		}

		return SheetName;
	}

	/**
	 * Sheet 名を配列にして返します。<br>
	 *
	 * @param	r	org.apache.poi.xssf.eventusermodel.XSSFReader
	 * @return	Sheet名を、定義順にした配列
	 */
	public static String[] getSheetNames( final XSSFReader r )
				throws SAXException,IOException,InvalidFormatException {
		final List<String> sheetNames = new ArrayList<String>();

		XMLReader parser = XMLReaderFactory.createXMLReader( SAX_PARSER );
		parser.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );

		parser.setContentHandler(new DefaultHandler() {
			@Override
			public void startElement(
				final String 		uri,
				final String 		localName,
				final String 		name,
				final Attributes 	attributes) {

				// Collects the name attribute of each sheet element, in document order, from the
				// workbook part.
				if ("sheet".equals(name)) {
					final String sheetName = attributes.getValue("name");
					sheetNames.add( sheetName );
				}
			}
		});

		InputStream  in	 = null;
		try {
			in =  r.getWorkbookData();
			parser.parse( new InputSource( in ) );
		}
		finally {
			Closer.ioClose( in );
		}

		return sheetNames.toArray( new String[sheetNames.size()] );
	}

	/**
	 * 名前定義の名前と、対象座標を配列にして返します。<br>
	 *
	 * @param	wb	XSSFWorkbook/HSSFWorkbook
	 * @return	定義済み名前を、名前順にして タブ区切りで対象座標をつけた配列
	 */
	public static String[] getNames( final Workbook wb ){
		final int	nameNum	= wb.getNumberOfNames();
		// A TreeSet sorts the entries and drops duplicate "name<TAB>formula" strings.
		final Set<String> tabName = new TreeSet<String>();

		for( int i=0; i<nameNum; i++ ){
			String name  = null;	// DefinedName
			String range = null;	// DefinedRangeName
			final Name nameAt = wb.getNameAt( i );
			try {
				name  = nameAt.getNameName();	// DefinedName
				range = nameAt.getRefersToFormula();	// DefinedRangeName
			}
			catch( final Exception ex ) {
				// On failure the message is printed and the entry is still added with whatever was
				// read. A failed getRefersToFormula gives "Total\tnull" for a name Total, and a
				// failed getNameName gives "null\tnull".
				final String msg = "POIUtil:RefersToFormula Error! name=[" + name + "]" + ex.getMessage();
				System.out.println( msg);
			}
			tabName.add( name  + "\t" + range );
		}

		return tabName.toArray( new String[tabName.size()] );
	}

	/**
	 * NameStyle 名を配列にして返します。<br>
	 *
	 * @param	wb	XSSFWorkbook/HSSFWorkbook
	 * @return	CellStyle定義名を、名前順にした配列
	 */
	public static String[] getStyleNames( final Workbook wb ){

		final short		styleNum		= wb.getNumCellStyles();
		final Set<String> tabName = new TreeSet<String>();
		for( short i=0; i<styleNum; i++ ){
			final CellStyle style = wb.getCellStyleAt( i );
			// Only HSSF styles are examined, so an xlsx workbook always yields an empty array.
			if( style instanceof HSSFCellStyle ) {
				final HSSFCellStyle hstyle = ((HSSFCellStyle)style);
				final String userStyleName = hstyle.getUserStyleName();
				// A style with no user name of its own is listed under its parent's user name, if
				// the parent has one.
				if( userStyleName != null ) { tabName.add( userStyleName ); }
				else {
					final HSSFCellStyle parentStyle = hstyle.getParentStyle();
					if( parentStyle != null ) {
						final String parentName = parentStyle.getUserStyleName();
						if( parentName != null ) { tabName.add( parentName ); }
					}
				}
			}
		}

		return tabName.toArray( new String[tabName.size()] );
	}

	/**
	 * セル情報のメッセージを作成します。
	 */
	public static String getCellMsg( final Cell cell ) {
		String	msg	= null;
		// Returns null for a null cell. The row and column numbers in the message are zero-based.
		if( cell != null ) {
			final String sname	= cell.getSheet().getSheetName();
			final int rowNo		= cell.getRowIndex();
			final int cellNo	= cell.getColumnIndex();
			// Gives at most two letters. For example, cellNo 27 gives 'A'+1-1='A' and 'A'+1='B',
			// which is "AB".
			final String colNm	= cellNo < 26	? "" + (char)('A' + cellNo%26) :
						"" + (char)('A' + cellNo/26-1) + (char)('A' + cellNo%26);

			msg = " Sheet=" + sname + ", Row=" + rowNo + ", Cel=" + cellNo + "(" + colNm + ") , Val=" + cell.toString() ;
		}

		return msg;
	}

	/**
	 * メイン処理です。
	 *
	 * @param 	args	入力ファイル名 [パラメータ]
	 */
	public static void main( final String[] args ){
		if( args.length == 0 ) {
			System.err.println(
				"Usage: java org.solmevan.fukurou.util.POIUtil \u5165\u529b\u30d5\u30a1\u30a4\u30eb\u540d [\u30d1\u30e9\u30e1\u30fc\u30bf]\n" +
				"\t -A(LL)        \uff65\uff65\uff65 ALL \u4e00\u62ec\u51e6\u7406(\u521d\u671f\u5024)      \n" +
				"\t -W(ORD)       \uff65\uff65\uff65 Word                      \n" +
				"\t -P(PT)        \uff65\uff65\uff65 PoworPoint                \n" +
				"\t -E(XCEL)      \uff65\uff65\uff65 Excel                     \n" +
				"\t -F(ULL EXCEL) \uff65\uff65\uff65 Full Excel                \n" +
				"\t -S(heet)      \uff65\uff65\uff65 Sheet\u540d\u4e00\u89a7               \n" +
				"\t -N(AME)       \uff65\uff65\uff65 NAME:\u540d\u524d\u5b9a\u7fa9             \n" +
				"\t -C(ellStyle)  \uff65\uff65\uff65 CellStyle:\u66f8\u5f0f\u306e\u30b9\u30bf\u30a4\u30eb  \n" +
				"\t -XE(XCEL)     \uff65\uff65\uff65 (xlsx)Excel               \n" );
		}
		else {
			final String fileName = args[0];
			// The mode is the second character of the second argument, for example "-XE" gives 'X'
			// and "-F" gives 'F'. With no second argument the mode is 'A'. A second argument
			// shorter than two characters throws.
			final char	cmd = args.length == 1 ? 'A' : args[1].charAt( 1 ) ;

			switch( cmd ){
				case 'A' :
					System.out.println( getText( fileName ) );
					break;
				case 'W' :
					wordReader( fileName, new POIEvent(){
						public void readText( final String text,final String title,final int... indexes ){
							// indexes[0] is the section and indexes[2] is the paragraph number
							// from wordReader.
							System.out.println( "S[" + indexes[0] + "],P[" + fileName + "],G[" + indexes[2] + "],C[" + title + "]=" + text );
						}
					});
					break;
				case 'P' :
					pptReader( fileName,new POIEvent(){
						public void readText( final String text,final String title,final int... indexes ){
							System.out.println( "S[" + indexes[0] + "],T[" + fileName + "]=" + text );
						}
					});
					break;
				case 'E' :
					excelReader( fileName,new POIEvent(){
						String lastSheetName = "";
						public void readText( final String text,final String title,final int... indexes ){
							// A sheet header is printed whenever the sheet name changes. This
							// relies on excelReader reporting each sheet's cells consecutively.
							if( !lastSheetName.equals( title ) ) {
								System.out.println( "Sheet=" + title + ":S[" + indexes[0] + "]" );
								lastSheetName = title;
							}
							System.out.println( "R[" + indexes[1] + "],C[" + indexes[2] + "]=" + text );
						}
					});
					break;
				case 'F' :
					// Holds the current sheet's rows as tab-separated lines. It is printed when
					// the sheet changes and once more after the last callback.
					final StringBuilder buf = new StringBuilder();
					excelReader( fileName,new POIEvent(){
						int vsheetIndex = -1;
						int vrowIndex  = -1;
						public void readText( final String text,final String title,final int... indexes ){
							if( vsheetIndex != indexes[0] ) {
								if( buf.length() > 0 ) {
									System.out.println( buf );
									buf.setLength( 0 );
								}
								System.out.println( "SheetName=" + title + ":S[" + indexes[0] + ']' );
								vsheetIndex = indexes[0];
								// Starting at row 0 keeps the first row on the line after the
								// sheet header, without adding an extra line break.
								vrowIndex  = 0;
							}
							if( vrowIndex != indexes[1] ) {
								vrowIndex = indexes[1];
								buf.append( CR );
							}
							// Every callback adds a tab, including null cells and missing rows.
							// Columns therefore line up by position, and each line starts with a
							// tab.
							buf.append( '\t' );
							if( text != null ) {
								buf.append( text );
							}
						}
					},true);
					System.out.println( buf );
					break;
				case 'S' :
					final Workbook	wb	= createWorkbook( fileName );
					final String[] tabSheet = getSheetNames( wb );

					System.out.println( "No:\tSheetName" );
					for( int i=0; i<tabSheet.length; i++ ) {
						System.out.println( i + "\t" + tabSheet[i] );
					}
					break;
				case 'N' :
					final Workbook	wb2	= createWorkbook( fileName );
					final String[] tabName = getNames( wb2 );

					System.out.println( "No:\tName\tFormula" );
					for( int i=0; i<tabName.length; i++ ) {
						System.out.println( i + "\t" + tabName[i] );
					}
					break;
				case 'C' :
					final Workbook	wb3	= createWorkbook( fileName );
					final String[] tabStyle = getStyleNames( wb3 );

					System.out.println( "No:\tStyleName" );
					for( int i=0; i<tabStyle.length; i++ ) {
						System.out.println( i + "\t" + tabStyle[i] );
					}
					break;
				case 'X' :
					excelReader2( fileName,new POIEvent(){
						String lastSheetName = "";
						public void readText( final String text,final String title,final int... indexes ){
							if( !lastSheetName.equals( title ) ) {
								System.out.println( "Sheet=" + title + ":S[" + indexes[0] + "]" );
								lastSheetName = title;
							}
							System.out.println( "R[" + indexes[1] + "],C[" + indexes[2] + "]=" + text );
						}
					});
					break;
				default :
					System.err.println(
						"Usage: java org.solmevan.fukurou.util.POIUtil \u5165\u529b\u30d5\u30a1\u30a4\u30eb\u540d [\u30d1\u30e9\u30e1\u30fc\u30bf]\n" +
						"\t -A(LL)        \uff65\uff65\uff65 ALL \u4e00\u62ec\u51e6\u7406(\u521d\u671f\u5024)      \n" +
						"\t -W(ORD)       \uff65\uff65\uff65 Word                      \n" +
						"\t -P(PT)        \uff65\uff65\uff65 PoworPoint                \n" +
						"\t -E(XCEL)      \uff65\uff65\uff65 Excel                     \n" +
						"\t -F(ULL EXCEL) \uff65\uff65\uff65 Full Excel                \n" +
						"\t -S(heet)      \uff65\uff65\uff65 Sheet\u540d\u4e00\u89a7               \n" +
						"\t -N(AME)       \uff65\uff65\uff65 NAME:\u540d\u524d\u5b9a\u7fa9             \n" +
						"\t -C(ellStyle)  \uff65\uff65\uff65 CellStyle:\u66f8\u5f0f\u306e\u30b9\u30bf\u30a4\u30eb  \n" +
						"\t -XE(XCEL)     \uff65\uff65\uff65 (xlsx)Excel               \n" );
					break;
			}
		}
	}
}
