/*
 * Builds the regions offered as segment choices. The first entry is a type 0 region named "Whole
 * Image" that covers the document's frame bounds. It is followed, in list order, by each document
 * region whose type is not 3. With no regions, the result holds only the whole-image entry.
 */
package com.norvinor.mainlib;

import com.norvinor.segmentation.RegionShape;

import java.util.ArrayList;

public final class SegmentChoices {
	
	private ProjectFrame document;

	public SegmentChoices(ProjectFrame document) {
		super();
		this.document = document;
	}
	
	public final RegionShape[] getSegmentChoices() {
		ArrayList regions = document.getRegionList();
		ArrayList segmentChoices = new ArrayList();
		segmentChoices.add(new RegionShape("Whole Image", document.getFrameBounds(), 0));
		
		// Add all regions except those of type 3
		for(int i=0;i<regions.size();i++) {
			RegionShape region = (RegionShape)regions.get(i);
			if(region.getType() != 3) {
                segmentChoices.add(region);
            }
		}
		
		return (RegionShape[])segmentChoices.toArray(new RegionShape[segmentChoices.size()]);
	}
}
