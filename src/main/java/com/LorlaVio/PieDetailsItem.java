/*
 * Plain holder for one pie-chart slice: its label, percentage, count (starting at 0) and colour
 * value.
 */
package com.LorlaVio;

public class PieDetailsItem {

	public String Label;
	public float Percent;
	public int Count = 0;
	public int Color;
}
