/*
 * Backs an expandable category list in which each group row shows a category's title and font
 * icon, and each child row shows a subcategory, with child position 0 standing for the category
 * itself. Clicks on child rows go through selectCategory or selectSubCategory. These store the
 * chosen id, turn it off when the same row is clicked again, report the change to the
 * CategorySelectListener and set the map fragment's deal flag from whether group position 8 was
 * chosen. getChildView reads the same stored ids to paint the selected row, so the highlight
 * follows the data when views are recycled.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.logic.model.CategoryEntity;
import com.elvavex.app.logic.model.SubCategoryEntity;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.TypefaceProvider;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private CategorySelectListener categorySelectListener;
    private final List<CategoryEntity> categories;
    public List<Integer> positionSelected = new ArrayList<Integer>();
    /**
     * The row view last marked selected, kept so a new selection can unmark it; it is reset to
     * null when a selection is turned off.
     */
    private View lastSelectedView;
    /**
     * Holds the selected category's group id, not its position, or null; it is never non-null at
     * the same time as selectedSubCategory.
     */
    private Integer selectedCategory;

    private Integer selectedSubCategory;
    private String iconIndicatro;

    public CategoryListAdapter(Context context, List<CategoryEntity> categories) {
        super();
        this.context = context;
        this.categories = categories;
        if (this.context == null)
            throw new RuntimeException("context must be valid !");

        if (this.categories == null)
            throw new RuntimeException("line item can not be null !");

    }

    /**
     * Toggles a subcategory. If its id equals the stored one, the listener is told to clear and
     * the row is unmarked. Otherwise the id is stored, the deal flag is set from the group
     * position, the listener gets the parent category and the subcategory, and the selected mark
     * moves from lastSelectedView to v. Either way the category selection is dropped.
     */
    private void selectSubCategory(final int group, final int child, View v) {
        // The Integer is unboxed for the comparison, so ids are compared by value; getChildId
        // throws if the positions are out of range.
        if (selectedSubCategory != null && selectedSubCategory == (int) getChildId(group, child)) {
            // disable
            categorySelectListener.clearSelection();
            selectedSubCategory = null;
            lastSelectedView = null;
            v.setSelected(false);
        } else {
            selectedSubCategory = (int) getChildId(group, child);

            if (group == 8)
                MainActivity.getInstance().mapFragment.setIsDeal(true);
            else
                MainActivity.getInstance().mapFragment.setIsDeal(false);
            categorySelectListener.setSubCategory((CategoryEntity) getGroup(group), (SubCategoryEntity) getChild(group, child));
            v.setSelected(true);
            if (lastSelectedView != null)
                lastSelectedView.setSelected(false);
            lastSelectedView = v;
        }
        selectedCategory = null;
    }

    /**
     * clear selection
     */
    public void clearSelection() {
        selectedCategory = null;
        selectedSubCategory = null;
    }

    @Override
    public SubCategoryEntity getChild(int groupPosition, int childPosition) {
        SubCategoryEntity item = null;
        // Any exception, such as a null subcategory list or an index past the end, yields null
        // instead of propagating.
        try {
            item = categories.get(groupPosition).getSubCategories().get(childPosition);
        } catch (Exception e) {

        }
        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unlike getChild, this throws on a bad position; the subcategory id it returns is cast to
        // int and used as the selection key.
        return categories.get(groupPosition).getSubCategories().get(childPosition).getId();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        SubGroupViewHolder holder;
        // A new row is inflated only when there is nothing to recycle; a recycled view brings back
        // its holder from the tag set at the end of this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_sub_group_line_item, null);
            holder = new SubGroupViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.childIcon);
            holder.text = (TextView) convertView.findViewById(R.id.childTitle);
            holder.iconFont = (TextView) convertView.findViewById(R.id.childIconFont);

        } else {
            holder = (SubGroupViewHolder) convertView.getTag();
        }

        CategoryEntity category = categories.get(groupPosition);
        SubCategoryEntity subCategory = categories.get(groupPosition).getSubCategories().get(childPosition);
        // Child 0 stands for the whole category, so it shows the category's font icon instead of a
        // subcategory image.
        if (childPosition == 0) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.iconFont.setVisibility(View.VISIBLE);
            holder.iconFont.setText(category.getUnicodeIcon(context));
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.iconFont.setVisibility(View.INVISIBLE);
            // Group position 8 shows a per-child font icon instead of a loaded image; other groups
            // load the subcategory icon URL built with "white" and "64".
            if (groupPosition != 8)
                ImageLoaderHelper.displayImage(context, holder.icon, subCategory.getIconUrl().getURL("white", "64"));
            else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.iconFont.setVisibility(View.VISIBLE);
                holder.iconFont.setText(category.getUnicodeIcon(context, childPosition));
            }

        }
        holder.text.setText(subCategory.getTitle());

        // A new listener is set on every bind so the captured positions match the row's current
        // data after recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childPosition == 0)
                    selectCategory(groupPosition, v);
                else
                    selectSubCategory(groupPosition, childPosition, v);
            }
        });

        // Child 0 is highlighted when its group id matches selectedCategory, and other children
        // when their own id matches selectedSubCategory. For example, with selectedCategory 12,
        // child 0 of the group whose id is 12 gets the selected color while its other children
        // keep the default background.
        if ((selectedSubCategory != null && selectedSubCategory == (int) getChildId(groupPosition, childPosition) && childPosition > 0)
                || (selectedCategory != null && selectedCategory == (int) getGroupId(groupPosition) && childPosition == 0)) {
            convertView.setSelected(true);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.drawer_bg_selected));
        } else {
            convertView.setBackgroundResource(R.drawable.setting_list_bg_2);
            convertView.setSelected(false);
        }

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null category or a null subcategory list, so such a group shows no
        // children.
        return (categories.get(groupPosition) == null
                || categories.get(groupPosition).getSubCategories() == null) ? 0 : categories.get(groupPosition)
                .getSubCategories().size();
    }

    @Override
    public CategoryEntity getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    /**
     * Linear search by category id; it returns the first match, or null when no category has that
     * id.
     */
    public CategoryEntity getGroupById(int id) {
        CategoryEntity categoryEntity = null;
        for (CategoryEntity c : categories) {
            if (c.getId() == id) {
                categoryEntity = c;
                break;
            }
        }
        return categoryEntity;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return categories.get(groupPosition).getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_group_line_item, null);
            holder = new GroupViewHolder();
            holder.icon = (TextView) convertView.findViewById(R.id.txt_group_list_row_icon);
            holder.text = (TextView) convertView.findViewById(R.id.txt_group_list_row_title);
            holder.indicatorIcon = (TextView) convertView.findViewById(R.id.indicator_list_categories);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // An empty string hides the expand indicator; null or any other value leaves its
        // visibility as it is.
        if (iconIndicatro != null && iconIndicatro.equals(""))
            holder.indicatorIcon.setVisibility(View.GONE);

        // The indicator is rotated -90 degrees while expanded and back to 0 when collapsed; both
        // cases are set because recycled rows keep their old rotation.
        if (isExpanded)
            holder.indicatorIcon.setRotation(-90);
        else
            holder.indicatorIcon.setRotation(0);

        CategoryEntity category = categories.get(groupPosition);
        if (category != null) {
            holder.text.setText(category.getTitle());
            holder.text.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
            holder.icon.setText(category.getUnicodeIcon(context));
        }
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * select category by disable sub category selection!
     *
     * @param group
     * @param v
     */
    public void selectCategory(int group, View v) {
        if (selectedCategory != null && selectedCategory == (int) getGroupId(group)) {
            // disable
            categorySelectListener.clearSelection();
            selectedCategory = null;
            lastSelectedView = null;
            v.setSelected(false);
        } else {
            selectedCategory = (int) getGroupId(group);
            if (group == 8)
                MainActivity.getInstance().mapFragment.setIsDeal(true);
            else
                MainActivity.getInstance().mapFragment.setIsDeal(false);
            categorySelectListener.setCategory((CategoryEntity) getGroup(group));
            v.setSelected(true);
            if (lastSelectedView != null)
                lastSelectedView.setSelected(false);
            lastSelectedView = v;
        }

        if (group == 8)
            MainActivity.getInstance().mapFragment.setIsDeal(true);
        else
            MainActivity.getInstance().mapFragment.setIsDeal(false);
        selectedSubCategory = null;
    }

    /**
     * set category selection
     *
     * @param categorySelectListener
     */
    public void setCategorySelectListener(CategorySelectListener categorySelectListener) {
        this.categorySelectListener = categorySelectListener;
    }

    /**
     * Only the empty string has an effect: it hides the group indicators the next time group rows
     * are bound.
     */
    public void setIconIndicator(String icon) {
        this.iconIndicatro = icon;
    }

    private class GroupViewHolder {
        public TextView icon;
        public TextView text;
        public TextView indicatorIcon;
    }

    private class SubGroupViewHolder {
        public ImageView icon;
        public TextView text;
        public TextView iconFont;
    }

    /**
     * Receives selection changes: setCategory for child 0 clicks, setSubCategory with the parent
     * for other children, and clearSelection when the selected row is clicked again.
     */
    public interface CategorySelectListener {
        public void setCategory(CategoryEntity selected);

        public void clearSelection();

        public void setSubCategory(CategoryEntity parent, SubCategoryEntity selected);
    }
}
