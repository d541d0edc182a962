package com.norvinor.classif;

import java.awt.Paint;

/**
 * Class index and paint of a styled item; ReplaceClassDialog overwrites both.
 */
public interface ClassStyle
{
	// gets index
	int getIndex();
	// sets index
	void setIndex(int val);
	// sets paint
	void setPaint(Paint paint);
	// gets paint
	Paint getPaint();
}
