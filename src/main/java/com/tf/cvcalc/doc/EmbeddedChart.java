package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.formula.FormulaValueReader;

/**
 * This class is used for controlling an embedded chart in a sheet.
 */
public class EmbeddedChart extends ChartObject implements Copyable {

	/** the sheet which contains this chart */
	protected Sheet document;

	/** id of the sheet that is the source of the chart data */
	protected long sourceId;

	/** default constructor */
	public EmbeddedChart() {
		// Leaves document null and sets no value reader.
		super();
	}

	/**
	 * Constructor - initializes the document reference
	 * 
	 * @param document the document which contains this chart object
	 */
	public EmbeddedChart(Sheet document) {
		super();
		this.document = document;

		// The value reader is bound to the sheet's workbook, so document must be non-null here.
		setValueReader(new FormulaValueReader(document.getWorkbook()));
	}

	public Sheet getDocument() {
		return document;
	}

	protected ChartObject createInstance() {
		return new EmbeddedChart(document);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		EmbeddedChart eChart = (EmbeddedChart) super.clone();
		// The clone refers to the same sheet object, not a copy of it.
		eChart.document = document;
		return eChart;
	}

	public void setDocument(Sheet document) {
		this.document = document;
	}

	public void setSourceId(long id) {
		sourceId = id;
	}

	/**
	 * Returns the id of sheet from which chart data are got.
	 * 
	 * @return id of sheet
	 */
	public long getSourceId() {
		return sourceId;
	}
}
