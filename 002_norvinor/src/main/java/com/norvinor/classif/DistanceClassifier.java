package com.norvinor.classif;

import com.norvinor.drawing.DrawnObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Distance classifier.
 * Classifies an object to that class, whose feature vector (parametrized vector
 * to the center) is nearest.
 */
public final class DistanceClassifier extends Classifier {
    
    
    // the class center point statistics: 0 column the central coordinates, 1 column
    // the point number at the class, 2 column the standard deviations.
    private HashMap<Integer, double[][]> classStats;
    
    
    
    
    public DistanceClassifier(Vector learningData, Vector parameterizedObjects,
            Hashtable labels, ArrayList<ClassScore> featureStats) {
        super( learningData, parameterizedObjects, labels, featureStats);
    }
    
    
    
    
    /**
     * Calculates the classes center points and standard
     * deviation be them by the learning points received at the
     * construction.
     *
     * @return boolean - success or failure.
     */
    @Override
    public final boolean train() {
        // Always normalizes the centers by the feature ranges, the same transform that classify
        // applies to each object.
        return computeStatistics( true);
    }
    
    
    
    
    /**
     * Computes the class statistic data be the learning objects.
     *
     * @param normalize If true normalizes the values by the minimum and maximum
     * score values.
     *
     * @return Failed only in case of not enough learning object vectors.
     */
    public final boolean computeStatistics(boolean normalize) {
        int learnSize;
        // Needs at least two learning vectors and at least one feature. The last vector element is
        // the class id, so the feature count is the size of the first vector minus one.
        if ((learnSize = this.samples.size()) < 2) {
            return false;
        }
        int featureSize = ((Vector) this.samples.elementAt( 0)).size() - 1;
        if (featureSize < 1) {
            return false;
        }
        
        // Every class in the labels gets a row; a learning vector whose class id is not in the
        // labels finds no row here.
        this.classStats = new HashMap<>( this.classes.size());
        Enumeration classIds = this.classes.keys();
        // initialize the parameter center point array
        while (classIds.hasMoreElements()) {
            Integer classId = (Integer) classIds.nextElement();
            this.classStats.put( classId, new double[featureSize][3]);
        }
        
        // summing up the parameters and doing the rest activities
        for (int leI = 0; leI < learnSize; leI++) {
            Vector oneTrainedObj = (Vector) this.samples.elementAt( leI);
            Integer classId = (Integer) oneTrainedObj.lastElement();
            // Column 1 counts the vectors per class and is the same for every feature. Each number
            // lowers the value held as maximum and raises the one held as minimum, so getMinimum()
            // - getMaximum() below is the spread of the values. These score objects are shared and
            // modified in place.
            double[][] paramCenter = this.classStats.get( classId);
            for (int feI = 0; feI < paramCenter.length; feI++) {
                double number = ((Number) oneTrainedObj.elementAt( feI)).doubleValue();
                paramCenter[feI][0] += number;
                paramCenter[feI][1] += 1;
                // update the minimum and maximum classScores
                // by one number of one feature vector
                ClassScore score = (ClassScore) this.featureStats.get( feI);
                if (number < score.getMaximum()) {
                    score.setMaximum( number);
                }
                if (number > score.getMinimum()) {
                    score.setMinimum( number);
                }
            }
        }
        
        // divides by number
        for (double[][] classParamStats : this.classStats.values()) {
            for (int pcI = 0; pcI < classParamStats.length; pcI++) {
                // E.g. feature values 2, 4 and 6 in one class: sum 12, count 3, center 4.
                classParamStats[pcI][0] /= classParamStats[pcI][1];
                // normalizes the averaged value by the score range
                if (normalize) {
                    ClassScore score = (ClassScore) this.featureStats.get( pcI);
                    // The 1e-05 floor avoids dividing by zero when all values of a feature are
                    // equal. E.g. maximum 10, minimum 30, score 1: a center of 20 becomes (20 -
                    // 10) * 1 / 20 = 0.5.
                    double denom = score.getMinimum() - score.getMaximum();
                    if (denom < 1e-05) {
                        denom = 1e-05;
                    }
                    classParamStats[pcI][0] = (classParamStats[pcI][0]
                            - score.getMaximum())
                            * score.getScore() / denom;
                }
            }
        }
        
        // summing up the standard deviation data
        for (int leI = 0; leI < learnSize; leI++) {
            Vector oneLearnVector = (Vector) this.samples.elementAt( leI);
            Integer classId = (Integer) oneLearnVector.lastElement();
            double[][] paramCenters = this.classStats.get( classId);
            for (int feI = 0; feI < paramCenters.length; feI++) {
                double number = ((Number) oneLearnVector.elementAt( feI)).doubleValue();
                if (normalize) {
                    ClassScore score = (ClassScore) this.featureStats.get( feI);
                    double denom = score.getMinimum() - score.getMaximum();
                    if (denom < 1e-05) {
                        denom = 1e-05;
                    }
                    number = (number - score.getMaximum()) * score.getScore() / denom;
                }
                paramCenters[feI][2] += ((number - paramCenters[feI][0])
                * (number - paramCenters[feI][0]));
            }
        }
        for (double[][] classStdParams : this.classStats.values()) {
            for (int pcI = 0; pcI < classStdParams.length; pcI++) {
                // Sample standard deviation with n - 1. For 2, 4 and 6 around 4 the squares sum to
                // 8, and 8 / 2 = 4 gives 2. A class with a single vector gets 0 / 0, which is NaN.
                classStdParams[pcI][2] = Math.sqrt( classStdParams[pcI][2]
                        / (classStdParams[pcI][1] - 1));
            }
        }
        return true;
    }
    
    
    
    
    /**
     * Classifies the objects at the result hash table by one
     * by neighborhood (by the nearest class center point).
     * The result will be the classified label setting and
     * the class index to every object module.
     *
     * @return false if not trained or the number of the objects are 0.
     */
    @Override
    public final boolean classify() {
        // Requires train() to have succeeded.
        if (this.classStats == null || this.objects == null
                || this.objects.size() < 1) {
            return false;
        }
        
        // goes through all of the needing objects
        int objectSize = this.objects.size();
        for (int obI = 0; obI < objectSize; obI++) {
            Vector oneObj = (Vector) this.objects.elementAt( obI);
            DrawnObject obModule = (DrawnObject) oneObj.lastElement();
            Integer nearestIndex = null;
            double nearestDist = Double.MAX_VALUE;
            Collection keys = this.classStats.keySet();
            // calculates the distance between the features and the class center points
            // select the one with the shortest distance
            for (Iterator it = keys.iterator(); it.hasNext();) {
                int classIndex = ((Integer) it.next()).intValue();
                double[][] paramCenters = this.classStats.get( classIndex);
                double sumDist = 0d;
                for (int paI = 0; paI < paramCenters.length; paI++) {
                    ClassScore score = (ClassScore) this.featureStats.get( paI);
                    double denom = score.getMinimum() - score.getMaximum();
                    if (denom < 1e-05) {
                        denom = 1e-05;
                    }
                    double number = ((Number) oneObj.elementAt( paI)).doubleValue();
                    double nfactor = (number - score.getMaximum())
                    * score.getScore() / denom;
                    sumDist += (nfactor
                            - paramCenters[paI][0]) * (nfactor - paramCenters[paI][0]);
                }
                sumDist = Math.sqrt( sumDist);
                if (sumDist < nearestDist) {
                    nearestDist = sumDist;
                    nearestIndex = new Integer( classIndex);
                }
            }
            // assign to the class
            obModule.setPaint( ((ClassLabel) this.classes.get( nearestIndex)).getColor());
            obModule.setMark( nearestIndex.intValue());
        }
        return true;
    }
    
    
    
    
    /**
     * Returns the class center point statistic data by the class id:
     * for every feature 0 column: the central coordinate, 1 column
     * the point number at the class, 2 column: the standard
     * deviation.
     *
     * @return HashMap
     */
    public final HashMap<Integer, double[][]> getClassStats() {
        return this.classStats;
    }
}
