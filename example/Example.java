/*
 * Builds a workbook of three sheets, fills row 0, columns 0 to 3, of the first sheet with a
 * number, a boolean, an error code and a shared string, then prints the sheet names and the text
 * of those four cells.
 */
import com.tf.cvcalc.doc.SharedStringCell;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;

/** The README's example: a workbook with three sheets, four kinds of cell, their display text. */
public class Example {
    public static void main(String[] args) {
        Workbook book = new Workbook();
        book.createSheets(3);
        Sheet sheet = book.getSheet(0);
        sheet.setCellDouble(0, 0, 1234.5, (short) 0);
        sheet.setCellBoolean(0, 1, true, (short) 0);
        sheet.setCellErrorValue(0, 2, (byte) 0x07, (short) 0);
        // a shared string: its index in the workbook's string table goes into the cell
        sheet.setCellData(0, 3, new SharedStringCell(book, book.addNameByString("hello"), (short) 0));

        System.out.println("Sheets: " + String.join(", ", book.getSheetNames()));
        for (int c = 0; c < 4; c++) {
            // The column index becomes its letter and row 0 is labelled 1, so c = 2 prints the
            // label C1.
            System.out.println(sheet.getSheetName() + "!" + (char) ('A' + c) + "1 = " + sheet.getCellText(0, c));
        }
    }
}
