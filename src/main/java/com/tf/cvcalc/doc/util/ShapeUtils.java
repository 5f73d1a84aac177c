/*
 * Maps drawing shapes to byte type codes and looks shapes up in a shape list by id or by host
 * object. getShapeTypeCode reads the OLE flag stored under oleBoolKey, and for shape type 201 it
 * also inspects the CalcShape host object. Both finders scan the list in order, return the first
 * match, and return null for a null or empty list or when nothing matches.
 */
package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.doc.AnchorTable;
import com.tf.cvcalc.doc.AutoFilterCriteria;
import com.tf.cvcalc.doc.CalcConstants;
import com.tf.cvcalc.doc.CalcShape;
import com.tf.cvcalc.doc.EmbeddedChart;
import com.tf.drawing.DataKey;
import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

public class ShapeUtils implements CalcConstants, DrawingConstants {

    /**
     * shape의 종류를 확인한다. 
     * @param at - anchor가 있는 경우 확인하기위해 파라미터로 전달.
     * @param shape - shape객체를 전달하여 shape의 type을 결정 
     */
    public static byte getShapeTypeCode(AnchorTable at, DrawingShape shape) {
		int id = shape.getShapeType();
		// An anchored shape gets code 25 before its shape type is checked at all.
		if(at.getAnchor(shape) != null){
			return 25;
		}
		
		Boolean oleBoolean = (Boolean)shape.getData(ShapeUtils.oleBoolKey);
		// Shape types not listed below, and type 201 with no matching host or flag, keep 30.
		int t = 30;
		switch(id){
			case 1:
			case 2:
				t = 2;
				break;
			case 3:
				t = 3;
				break;
			case 19:
				t = 4;
				break;
			case 20:
				t = 1;
				break;
			case 75:
				t = 8;
				break;
			case 201:
				// host 객체의 종류에 따라 구분
				if(((CalcShape)shape).getHostObj() instanceof EmbeddedChart ){
					t = 5;
				} else if (oleBoolean != null && oleBoolean.booleanValue()) {
					t = 8;
				} else if(((CalcShape)shape).getHostObj() instanceof AutoFilterCriteria){
					t = 20;
				}
				break;
			case 202:
				t = 6;
				break;
			default:
				break;
		}

		return (byte)t;
	}
    
    
    /**
     * Shape List에서 id값에 맞는 Shape를 return
     */
    public static DrawingShape findShapeById(IShapeList shapeList, long nId) {
    	if (shapeList == null || shapeList.size() == 0) {
    		return null;
    	}
    	
    	DrawingShape findShape = null;
		for(int i = 0; i < shapeList.size(); i++){
			DrawingShape shape = shapeList.get(i);
			if(shape.getId() == nId){
				findShape = shape;
				break;
			}
		}  
		
    	return findShape;
    }
    
    
    /**
     * Shape List의 Shape에 hostObject를 가지고 있는 경우 return 한다. 
     */
    public static CalcShape findShapeByObject(IShapeList shapeList, EmbeddedChart embeddedChart) {    	
		if (shapeList == null || shapeList.size() == 0) {
			return null;
		}
		
		CalcShape findShape = null;
		
		for (int i = 0; i < shapeList.size(); i++) {
			DrawingShape shape = shapeList.get(i);
			if(shape instanceof CalcShape) {
				Object obj = ((CalcShape)shape).getHostObj();
				// Matches by identity, not equals; shapes that are not CalcShape are skipped.
				if (obj == embeddedChart) {
					findShape = (CalcShape)shape;
					break;
				}
			}
		}	
		
		return findShape;
	}
    
    
    // Data Access Key
	public static final DataKey objectDataKey = new DataKey("Calc", "objData");
	public static final DataKey oleBoolKey = new DataKey("Calc", "oleBool");
	
	
    //  Hide Constructor
    private ShapeUtils(){}
}
