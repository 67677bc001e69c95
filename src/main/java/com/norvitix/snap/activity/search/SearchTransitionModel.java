/*
 * A Serializable holder for search filter selections: a district, landmarks, search tips and
 * sub-cuisines. It lets these travel together as a single object.
 */
package com.norvitix.snap.activity.search;

import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchTransitionModel implements Serializable{

    /**
     * A fixed serialVersionUID keeps the serialized form matching across builds of this class.
     */
    private static final long serialVersionUID = -3857621648456269573L;

    private DistrictsModel selectedDistrict;
    private ArrayList<LandmarkModel> selectedLandmarks;
    private ArrayList<SearchTipItemModel> selectedSearchTips;
    private ArrayList<SubCuisinesModel> selectedSubCuisines;
}
