package com.jalnotia.qa.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The Excel data file of a data-driven test: sheet "InputData" holds the request field values and sheet
 * "ValidationData" the expected values; the first row names the fields, each further row is one data set.
 */
public class ExcelUtil {
	private static final Logger logger = Logger.getLogger(ExcelUtil.class);

	/**
	 * This creates any missing parent folders. An existing file is left untouched. A new file gets
	 * both sheets, each with an empty header row 0.
	 */
	public void createExcelDataFile(String filePath) throws IOException {
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			Workbook workbook = new XSSFWorkbook();
			workbook.createSheet("InputData").createRow(0);
			workbook.createSheet("ValidationData").createRow(0);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				workbook.write(fos);
			} finally {
				// The workbook is closed even if writing fails. A failed write can leave a partial
				// file behind.
				workbook.close();
			}
			logger.info("Created data file " + filePath);
		}
	}
}
