/*
 * Backs an expandable list with region groups. allGroups is the full set read once from
 * RegionManager when the adapter is built; groups is what is shown, and setRegionGroups replaces
 * it. The filter searches allGroups by name, keeps only the matching regions inside each group and
 * drops groups left empty. publishResults does not touch groups; it hands the result to the
 * listener, so the list changes only once the listener calls setRegionGroups. Names are looked up
 * through RegionManager on every bind and every filter pass.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.models.CountryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The region list of the region picker: RegionManager's country groups. A group of one region is
 * shown as a selectable row without children; a larger group expands to its regions. Filtering by
 * name hands the matching groups to the listener, which sets them back with setRegionGroups.
 */
public class RegionListAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * Called from publishResults, on the UI thread, with the query text and the matching groups.
     */
    public interface OnRegionsFilteredListener {
        void onRegionsFiltered(String query, List<List<CountryModel>> regionGroups);
    }

    private final Activity activity;
    /**
     * Compared with each row's region id to mark that row activated.
     */
    private final int selectedRegionId;
    private final OnRegionsFilteredListener listener;
    private final List<List<CountryModel>> allGroups;
    private List<List<CountryModel>> groups;

    public RegionListAdapter(Activity activity, int selectedRegionId, OnRegionsFilteredListener listener) {
        this.activity = activity;
        this.selectedRegionId = selectedRegionId;
        this.listener = listener;
        List<List<CountryModel>> countryGroups = RegionManager.getInstance(activity).getCountryGroups();
        // A null from RegionManager becomes an empty list, so the counts are 0 instead of failing.
        this.allGroups = countryGroups != null ? countryGroups : new ArrayList<>();
        this.groups = allGroups;
    }

    public void setRegionGroups(List<List<CountryModel>> regionGroups) {
        // A null list also shows as empty.
        groups = regionGroups != null ? regionGroups : new ArrayList<>();
        notifyDataSetChanged();
    }

    private String nameOf(CountryModel region) {
        return RegionManager.getInstance(activity).getCountryName(region.regionId);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CountryModel> group = groups.get(groupPosition);
        // A one-region group reports no children, so it never expands and acts as a row itself; a
        // group of 3 gives 3, a group of 1 gives 0.
        return group.size() > 1 ? group.size() : 0;
    }

    @Override
    public List<CountryModel> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * The region at the position, or null; position 0 of a one-region group is its region.
     */
    @Override
    public CountryModel getChild(int groupPosition, int childPosition) {
        // Positions out of range give null instead of throwing.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return null;
        }
        List<CountryModel> group = groups.get(groupPosition);
        return childPosition >= 0 && childPosition < group.size() ? group.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, unique only within their parent, which is why hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        List<CountryModel> group = groups.get(groupPosition);
        TextView text = view.findViewById(android.R.id.text1);
        // A group row shows the name of its first region; an empty group shows no text.
        text.setText(group.isEmpty() ? "" : nameOf(group.get(0)));
        // Only a one-region group holding the selected region is highlighted; a larger group is
        // not, even when it contains it.
        view.setActivated(group.size() == 1 && group.get(0).regionId == selectedRegionId);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        // The child is in range here because the list asks only for children that getChildrenCount
        // counted.
        CountryModel region = getChild(groupPosition, childPosition);
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(nameOf(region));
        view.setActivated(region.regionId == selectedRegionId);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Query and names are both lower-cased with Locale.ROOT, so matching ignores case
                // whatever the device locale; a blank query such as "  " trims to empty and keeps
                // every region.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<List<CountryModel>> matches = new ArrayList<>();
                for (List<CountryModel> group : allGroups) {
                    List<CountryModel> matching = new ArrayList<>();
                    for (CountryModel region : group) {
                        // Filter runs performFiltering on a worker thread, so these name lookups
                        // happen off the UI thread.
                        String name = nameOf(region);
                        // A substring match, so a query of "an" keeps every region whose name
                        // contains "an"; a region with no name matches only the empty query.
                        if (query.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT).contains(query))) {
                            matching.add(region);
                        }
                    }
                    if (!matching.isEmpty()) {
                        matches.add(matching);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                // The count is the number of groups, not of regions.
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint reaches the listener as an empty string.
                listener.onRegionsFiltered(constraint == null ? "" : constraint.toString(),
                        (List<List<CountryModel>>) results.values);
            }
        };
    }
}
