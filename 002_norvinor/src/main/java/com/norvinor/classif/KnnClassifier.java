package com.norvinor.classif;

import com.norvinor.drawing.DrawnObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The k-nearest neighbor classifier for 1 neighbor too.
 */
public final class KnnClassifier extends Classifier {
    
    /**
     * Set from the constructor argument, and never more than the sample count.
     */
    private int neighborCount;
    
    
    
    
    /**
     * Constructor of the classifier.
     *
     * @param neighborCount the number of neighbors, at most the number of the
     * learning objects.
     * @param learningData the parameters of the known objects and their class indices:
     * <br>0: feature1, 1: feature2, ..., last: class index.
     * @param parameterizedObjects objects to classify: an item of the list is a vector of
     * the parameters plus the object.
     * @param labels the used class labels by index of the id.
     * @param featureStats the feature score object array.
     */
    public KnnClassifier(int neighborCount, Vector learningData,
            Vector parameterizedObjects, Hashtable labels,
            ArrayList<ClassScore> featureStats) {
        super( learningData, parameterizedObjects, labels, featureStats);
        // E.g. with 8 requested, 5 learning vectors give 5 neighbors and 20 give 8.
        this.neighborCount = (this.samples.size() < neighborCount)
                ? this.samples.size() : neighborCount;
    }
    
    
    
    
    /**
     * Computes the feature minimum and maximum by the learning objects.
     *
     * @return Failed only in case of not enough learning object vectors.
     */
    @Override
    public final boolean train() {
        // Only the feature ranges are learned; the samples themselves serve as the model. At least
        // two vectors and one feature are needed.
        int lObSize;
        if ((lObSize = this.samples.size()) < 2) {
            return false;
        }
        int parameterSize = ((Vector) this.samples.elementAt( 0)).size() - 1;
        if (parameterSize < 1) {
            return false;
        }
        
        // calculates the feature score minimum and maximum
        for (int oI = 0; oI < lObSize; oI++) {
            Vector obDistVector = (Vector) this.samples.elementAt( oI);
            // Walks featureStats.size() features, so each learning vector needs at least that many
            // leading numbers.
            for (int fI = 0; fI < this.featureStats.size(); fI++) {
                double number = ((Number) obDistVector.elementAt( fI)).doubleValue();
                ClassScore score = (ClassScore) this.featureStats.get( fI);
                if (number < score.getMaximum()) {
                    score.setMaximum( number);
                }
                if (number > score.getMinimum()) {
                    score.setMinimum( number);
                }
            }
        }
        return true;
    }
    
    
    
    
    /**
     * Calculates for each object at the parameterized
     * objects the distance from the other objects with
     * the neighbor class indices, then sorts this by
     * the distances and calculates with the nearest points
     * the dominating class index.
     * <br><br>
     * The result will be the classified label setting
     * and the class index to every object image module.
     *
     * @return false if no classifier data.
     */
    @Override
    public final boolean classify() {
        if (this.objects == null || this.objects.size() < 1) {
            return false;
        }
        // Normalizes each learning vector once per call, the same way as the objects below. The
        // class id is stored as a Double in the last slot, e.g. {0.5, 0.2, 3.0}.
        ArrayList trainedList = new ArrayList( this.samples.size());
        for (int lI = 0; lI < this.samples.size(); lI++) {
            Vector oneLearnVector = (Vector) this.samples.elementAt( lI);
            Double[] distanceVector = new Double[this.featureStats.size() + 1];
            distanceVector[distanceVector.length - 1] = new Double(
                    ((Integer) oneLearnVector.lastElement()).doubleValue());
            for (int fI = 0; fI < this.featureStats.size(); fI++) {
                ClassScore score = (ClassScore) this.featureStats.get( fI);
                // The 1e-05 floor keeps a feature whose values are all equal from dividing by
                // zero.
                double denom = score.getMinimum() - score.getMaximum();
                if (denom < 1e-05) {
                    denom = 1e-05;
                }
                distanceVector[fI] = new Double(
                        (((Number) oneLearnVector.elementAt( fI)).doubleValue()
                        - score.getMaximum()) * score.getScore() / denom);
            }
            trainedList.add( distanceVector);
        }
        int oSize = this.objects.size();
        for (int oI = 0; oI < oSize; oI++) {
            Vector obDistVector = (Vector) this.objects.elementAt( oI);
            double[] distToTrained = new double[this.featureStats.size()];
            // copies the feature vector to the object
            for (int fI = 0; fI < this.featureStats.size(); fI++) {
                ClassScore score = (ClassScore) this.featureStats.get( fI);
                double denom = score.getMinimum() - score.getMaximum();
                if (denom < 1e-05) {
                    denom = 1e-05;
                }
                // normalize the multiplies
                distToTrained[fI] = (((Number) obDistVector.elementAt( fI)).doubleValue()
                        - score.getMaximum()) * score.getScore() / denom;
            }
            // calculates the distance from the trained objects
            ArrayList distanceList = new ArrayList( trainedList.size());
            // to every vector of the trained list
            for (int tI = 0; tI < trainedList.size(); tI++) {
                Double[] oneObj = (Double[]) trainedList.get( tI);
                double distSum = 0d;
                for (int dI = 0; dI < distToTrained.length; dI++) {
                    distSum += ((distToTrained[dI] - oneObj[dI])
                    * (distToTrained[dI] - oneObj[dI]));
                }
                // Each entry is {distance, class id}.
                Double[] vectorLine = {new Double( Math.sqrt( distSum))
                , oneObj[oneObj.length - 1]};
                distanceList.add( vectorLine);
            }
            // distance comparator
            Collections.sort( distanceList, new DistanceComparator());
            // dominating class id
            DrawnObject obModule = (DrawnObject) obDistVector.lastElement();
            HashMap neighborCounters = new HashMap( this.classes.size());
            // goes through the k nearest objects
            for (int kI = 0; kI < this.neighborCount; kI++) {
                Double[] distClass = (Double[]) distanceList.get( kI);
                // Keys are the Double class ids. The later lookup with new Double(candidateId)
                // finds them because Double compares by value.
                Double[] candidateClass = (Double[]) neighborCounters.get( distClass[1]);
                // if not contains this class id, create record
                if (candidateClass == null) {
                    candidateClass = new Double[]{new Double( 0d), new Double( 0d)};
                    neighborCounters.put( distClass[1], candidateClass);
                }
                // summarizes the distance and increases the counter
                candidateClass[0] = new Double( candidateClass[0].doubleValue()
                + distClass[0].doubleValue());
                candidateClass[1] = new Double( candidateClass[1].doubleValue() + 1d);
            }
            // looks for the id with the most counts and the smallest sum of distances
            // (have to be Double objects)
            int candidateId = 0;
            // Starts at 0, so the first entry, whose count is at least 1, always becomes the
            // winner; the equal branch only runs once a winner exists.
            double countSum = 0;
            for (Iterator cIt = neighborCounters.keySet().iterator();
                    cIt.hasNext();) {
                Double neighborId = (Double) cIt.next();
                Double[] candidateData;
                if ((candidateData =
                        (Double[]) neighborCounters.get( neighborId))[1].doubleValue()
                > countSum) {
                    candidateId = neighborId.intValue();
                    countSum = candidateData[1].doubleValue();
                    // equal counter sums then looking for the smaller sum of distances
                } else if (candidateData[1].doubleValue() == countSum) {
                    Double[] winnerData = (Double[]) neighborCounters.get(
                            new Double( candidateId));
                    if (winnerData[0].doubleValue()
                            > candidateData[0].doubleValue()) {
                        candidateId = neighborId.intValue();
                        countSum = candidateData[1].doubleValue();
                    }
                }
            }
            // the image object module will be overwrited by the class color
            obModule.setPaint( ((ClassLabel) this.classes.get( new Integer(
                    candidateId))).getColor());
            obModule.setMark( candidateId);
        }
        return true;
    }
    //--- Subclasses ------------------------------------------------------
    
    
    
    /**
     * Helps in sorting objects be their array based distances: the class of the first
     * should be the smallest, etc.
     */
    final class DistanceComparator
    implements Comparator<Double[]> {
        
        /**
         * Compares the two objects by their first array items: the distances.
         *
         * @param array1 Double[] the first array.
         * @param array2 Double[] the second array.
         *
         * @return int 0 when the first is equal with the second, -1 when the first is
         * smaller than the second, 1 when the first is bigger than the second.
         */
        public final int compare(Double[] array1, Double[] array2) {
            // Orders ascending by distance only; the class slot is ignored.
            if (array1[0].doubleValue() < array2[0].doubleValue()) {
                return -1;
            } else if (array1[0].doubleValue() > array2[0].doubleValue()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
