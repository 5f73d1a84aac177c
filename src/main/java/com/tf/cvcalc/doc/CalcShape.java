/*
 * A drawing shape for the spreadsheet that keeps a Copyable host object in a property under a
 * fixed key, never rotates and reports shape type 201. Copying it also clones the host, so each
 * copy owns its own host rather than sharing it.
 */
package com.tf.cvcalc.doc;

import com.tf.drawing.BasicShapeBounds;
import com.tf.drawing.DrawingColor;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.FillFormat;
import com.tf.drawing.LineFormat;
import com.tf.drawing.PropertyKey;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.fd;

import java.util.Hashtable;

public class CalcShape extends fd {

	private static final PropertyKey hostObjKey = new PropertyKey("Calc",
		"HostObj");

	public PropertyKey rotateOk = new PropertyKey("ShapeProperty",
		"RotateOK", Boolean.FALSE);

	public Copyable getHostObj() {
		return (Copyable) getProperty(hostObjKey);
	}

	public void setHostObj(Copyable host) {
		setProperty(hostObjKey, host);
	}

	public boolean isRotatable() {
		return false;
	}
	
	public int getShapeType() {
        return 201;
    }
	

	/**
	 * Builds a fresh table of default fill and line formats on each call; the line color is the
	 * same value as the fill's back color.
	 */
	public static Hashtable createDefaultTable() {
		Hashtable table = new Hashtable();
		FillFormat property = new FillFormat();
        property.setForeColor(new DrawingColor(134217806));
        property.setBackColor(new DrawingColor(134217805));
        LineFormat lineproperty = new LineFormat();
        lineproperty.setColor(new DrawingColor(134217805));
        table.put(DrawingShape.FILL_FORMAT, property);
        table.put(DrawingShape.LINE_FORMAT, lineproperty);
        return table;
    }
	public boolean isRotateOk() {
		return getBooleanProperty(rotateOk);
	}
	@Override
	public DrawingShape copyShape() {
		// With no host object no copy is made and null is returned. Otherwise the host is cloned
		// first, an embedded chart clone is pointed at the new shape's id, and the bounds are
		// cloned so the copy moves independently.
		DrawingShape newshape = null;
		Copyable obj = getHostObj();
		Copyable newObj;
		if(obj != null) {
			newObj = (Copyable)obj.clone();
			newshape = super.copyShape();
			if(newObj instanceof EmbeddedChart)
				((EmbeddedChart)newObj).setSourceId(((CalcShape)newshape).getId());
			((CalcShape)newshape).setHostObj(newObj);
			((CalcShape)newshape).setBounds((ShapeBounds)((BasicShapeBounds)getBounds()).clone());
		}
		return newshape;
	}
	
}
