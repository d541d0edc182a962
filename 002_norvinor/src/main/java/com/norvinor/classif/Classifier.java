package com.norvinor.classif;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the classification of the objects be their attributes.
 * <br>Sets the learned classification symbols to the objects and gives them colors.
 */
public abstract class Classifier {
    
    /**
     * Each element of objects is a feature vector whose last element is the ImageObject to label.
     * Each element of samples is a feature vector whose last element is the Integer class id.
     */
    protected Vector objects;
    protected Vector samples;
    protected Hashtable classes;
    protected ArrayList<ClassScore> featureStats;
    
    
    
    
    /**
     * Constructor of the classifier.
     *
     * @param learningData the parameters of the known objects and their class indices:
     * <br>0: feature1, 1: feature2, ..., last: class index.
     * @param parameterizedObjects objects to classify: an item of the list is a vector of
     * the parameters plus the object.
     * @param labels the used class labels by index of the id.
     * @param featureStats the feature score objects in array list (the training fills them).
     */
    public Classifier(Vector learningData, Vector parameterizedObjects,
            Hashtable labels, ArrayList<ClassScore> featureStats) {
        // With null learning data every field stays null.
        if (learningData == null) {
            return;
        }
        this.samples = learningData;
        this.objects = parameterizedObjects;
        this.classes = labels;
        // Kept by reference, not copied; training writes the feature ranges into these score
        // objects.
        this.featureStats = featureStats;
        
    }
    
    
    
    
    /**
     * Trains the parameter core statistic data.
     *
     * @return true only in case of correct learning.
     */
    public abstract boolean train();
    
    
    
    
    /**
     * Classifies the objects using the results of the training method.
     *
     * @return false if the number of the objects are 0 or the training is not done
     */
    public abstract boolean classify();
}
