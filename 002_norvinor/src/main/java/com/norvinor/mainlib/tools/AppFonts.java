/*
 * Keeps shared plain Dialog fonts at sizes 12, 11 and 10 as static values that UI code fetches
 * through getters. It also restyles a slider's tick labels with the size-10 font.
 */
package com.norvinor.mainlib.tools;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JSlider;

public final class AppFonts
{
	private static String fontFamily ="Dialog";
	private static Font font12 =new Font(fontFamily, Font.PLAIN, 12);
	private static Font font12Alt =new Font(fontFamily, Font.PLAIN, 12);
	private static Font font11 =new Font(fontFamily, Font.PLAIN, 11);
	private static Font font10 =new Font(fontFamily, Font.PLAIN, 10);

	static
	{
		new Font(fontFamily, Font.PLAIN, 8);
	}
	
	public static Font getFont12()
	{
		return font12;
	}

	public static Font getFont11()
	{
		return font11;
	}

	public static Font getFont10()
	{
		return font10;
	}
	
	public static Font getFont12Alt()
	{
		return font12Alt;
	}

	public static void applySliderFont(final JSlider slider)
	{
        // Each value in the slider's label table is cast to JLabel and given the 10-point font, so
        // every entry must be a JLabel.
        Enumeration elements = slider.getLabelTable().elements();
        
        while(elements.hasMoreElements())
            ((JLabel)elements.nextElement()).setFont(font10);
	}
}
