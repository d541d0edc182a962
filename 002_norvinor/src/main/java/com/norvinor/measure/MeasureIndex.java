package com.norvinor.measure;

import com.norvinor.classif.ClassScore;

import java.util.ArrayList;

/**
 * Object Measurement Index and utilities.
 * 
 */
public final class MeasureIndex {
    public final static String[] names = { "First point X", "First point Y", "Box X min", "Box Y min", "Box X width",
            "Box Y height", "Area", "Perimeter", "Convex area", "Convex perimeter", "Number of holes", "Holes area",
            "Barycenter x", "Barycenter y", "Orientation", "Length", "Width", "Eccentricity",
            "Central moment X1 Y1", "Central moment X2 Y0", "Central moment X0 Y2", "Invariant moment 1",
            "Invariant moment 2", "Invariant moment 3", "Invariant moment 4", "Invariant moment 5",
            "Invariant moment 6", "Invariant moment 7", "Invariant affine moment 1", "Invariant affine moment 2",
            "Invariant affine moment 3", "Invariant affine moment 4", "Compactness",
            "Equivalent circular diameter", "Elongation", "Ellipticity", "Rectangularity", "Solidity", "Convexity" };

    /** Position measures index */
    public final static int[] positionIndices = { 0, 1, 2, 3, 4, 5, 12, 13 };

    /** Shape measures index */
    public final static int[] shapeIndices = { 6, 7, 8, 9, 10, 11, 14, 15, 16, 17 };

    /** Invariant based shape measures index */
    public final static int[] momentIndices = { 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31 };

    /** Invariant moments range */
    private final static int[] invariantRange = { 21, 31 };

    /** derivates measures index */
    public final static int[] derivedIndices = { 32, 33, 34, 35, 36, 37, 38 };

    /**
     * Truth mask indicating which indexes are present in <code>score</code>.
     * 
     * @param score score to compute presence mask from
     * @return presence mask table
     */
    public static boolean[] presenceMask(final ArrayList<ClassScore> score) {
        // One flag per known measure name. Ids outside that range are ignored.
        boolean[] table = new boolean[names.length];

        for (int i = 0; i < score.size(); i++) {
            // Duplicate ids just set the same flag again.
            int v = score.get(i).getId();
            if (v >= 0 && v < names.length)
                table[v] = true;
        }

        return table;
    }

    /**
     * Measure array indexed by measure ID for <code>score</code>, with absent values zero padded.
     * 
     * @param score score to compute measure array from
     * @return measure array
     */
    public static float[] valuesByIndex(final ArrayList<ClassScore> score) {
        // Absent measures stay 0. A measure that is present with a true score of 0 looks the same
        // here, so use presenceMask to tell them apart.
        float[] table = new float[names.length];
        for (int i = 0; i < score.size(); i++) {
            // If an id appears more than once, the last score wins.
            int v = score.get(i).getId();
            if (v >= 0 && v < names.length)
                table[v] = score.get(i).getScore();
        }

        return table;
    }

    /**
     * Selected indexes names.
     * 
     * @param presence presence mask from which to build the name vector.
     * @return the names associated to each true value of <code>presence</code>
     */
    public static ArrayList<String> selectedNames(final boolean[] presence) {
        // Sized for the worst case, then trimmed once all names are known.
        ArrayList<String> cnames = new ArrayList<String>(presence.length);

        // Names keep index order, so they line up with a filtered valuesByIndex array.
        for (int i = 0; i < presence.length; i++)
            if (presence[i])
                cnames.add(names[i]);

        cnames.trimToSize();

        return cnames;
    }

    /**
     * Number of true bits in presence mask.
     * 
     * @param presence presence mask
     * @return number
     */
    public static int countSelected(final boolean[] presence) {
        int result = 0;
        for (int i = 0; i < presence.length; i++)
            if (presence[i])
                result++;

        return result;
    }

    /**
     * Does the mask select any invariant moments.
     * 
     * @param presence presence mask
     * @return flag if select at least one moment index.
     */
    public static int anyInvariantSelected(final boolean[] presence) {
        // The range is inclusive, indexes 21 to 31: the seven invariant and four affine moments.
        // The central moments at 18 to 20 are not included. The mask must have at least 32
        // entries.
        for (int i = invariantRange[0]; i <= invariantRange[1]; i++)
            if (presence[i])
                return 1;

        // Returns 1 or 0 rather than a boolean.
        return 0;
    }
}
