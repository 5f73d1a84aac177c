// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A shape holding child shapes.
 */
public class GroupShape extends fd implements IShapeContainer {
	private final IShapeList children = new ShapeList();

	public IShapeList getChildList() {
		return children;
	}

	public DrawingShape getChild(int index) {
		return children.get(index);
	}

	/** Answers its own id, then searches the children in order, groups through their own children. */
	public IShape findShapeById(long id) {
		if (getId() == id) return this;
		for (int i = 0; i < children.size(); i++) {
			DrawingShape child = children.get(i);
			if (child.getId() == id) return child;
			if (child instanceof IShapeContainer) {
				IShape found = ((IShapeContainer) child).findShapeById(id);
				if (found != null) return found;
			}
		}
		return null;
	}
}
