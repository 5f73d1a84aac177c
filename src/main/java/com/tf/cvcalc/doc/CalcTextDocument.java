/*
 * Supplies text components for the Calc model. The base TextSupport builds each component, and
 * this class then stamps it with the shared Calc text component ID before returning it.
 */
package com.tf.cvcalc.doc;

import com.tf.drawing.ComponentId;
import com.tf.drawing.TextComponent;
import com.tf.drawing.TextSupport;

/**
 * Text support for the Calc model.
 */
public class CalcTextDocument extends TextSupport {
    /** Text Component ID */
    public static final ComponentId TEXT_COMPONENT_ID = new ComponentId("Calc", "textComponent");

    /**
     * {@inheritDoc}
     */
    public TextComponent createTextComponent() {
        TextComponent textcomponent = super.createTextComponent();
        textcomponent.setComponentId(TEXT_COMPONENT_ID);
        
        return textcomponent;
    }
}
