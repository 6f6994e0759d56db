// Stand-in for the Facebook SDK (an outside sign-in and share service): the like button of a
// page. A plain View that layouts can inflate; it keeps its settings and draws nothing.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {

	public enum Style {
		STANDARD
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	public enum ObjectType {
		PAGE
	}

	private Style style = Style.STANDARD;
	private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.INLINE;
	private String objectId;
	private ObjectType objectType;

	public LikeView(Context context) {
		super(context);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLikeViewStyle(Style style) {
		this.style = style;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
		this.auxiliaryViewPosition = auxiliaryViewPosition;
	}

	/**
	 * Sets what the button likes.
	 *
	 * @param objectId		The object's id or URL.
	 * @param objectType	The object's kind.
	 */
	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
		this.objectType = objectType;
	}

}
