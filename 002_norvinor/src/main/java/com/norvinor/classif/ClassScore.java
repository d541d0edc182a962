package com.norvinor.classif;

import java.io.Serializable;

/**
 * Object describing the result of a classification for a given TextureFeatureVector.
 * This ojbect includes the class label and a score for that label.
 * 
 */
public final class ClassScore implements Serializable {

	private static final long serialVersionUID = 3802435149728019420L;
	private String name; //name of the matching class
	private float score; //score of the match
	private double maximum; //maximum value of a Training vector for this ClassScore
	private double minimum; //minimum value of a training vector for this class score
	private int id; //ID number

	public ClassScore(String name, int id){
		// Starts at full score and the widest double range, so a label with no training bounds set
		// accepts any value.
		score = 1;
		maximum = Double.MAX_VALUE;
		// Double.MIN_VALUE is the smallest positive double, not the most negative one, so the
		// default minimum is just above zero.
		minimum = Double.MIN_VALUE;
		this.name = name;
		this.id = id;
	}
	

	public final void setScore(float score) {
		this.score = score;
	}
	
	public final void setMinimum(double minimum) {
		this.minimum = minimum;
	}
	
	public final void setMaximum(double maximum) {
		this.maximum = maximum;
	}
	


	public final String getName() {
		return name;
	}
	
	@Override
	public final String toString(){
		// Shows the score as a truncated percentage, e.g. 0.876 prints as 87 %.
		return name + " : " + (int) (score *100) + " %";
	}



	public final double getMinimum() {
		return minimum;
	}



	public final double getMaximum() {
		return maximum;
	}



	public final float getScore() {
		return score;
	}



	public final int getId() {
		return id;
	}
}
