/*
 * Holds a task's flat list of data items and its named groups, each group being a list of item
 * groups, and moves them between XML, JSON and memory. writeXml emits the flat items first and
 * then one GroupDataItem element per group, while toData emits only the groups. loadData fills the
 * flat items and loadGroups fills the groups, so a full JSON round trip needs both.
 * collectAttachments walks the same two lists, flat items before groups.
 */
package app.form.task.item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides information collected during a task.
 */
public abstract class DataItemCollection {

    /**
     * The data items.
     */
    public List<DataItem> dataItems = new ArrayList<>();

    /**
     * The groups.
     */
    public List<DataGroup> groups = new ArrayList<>();

    /**
     * Loads groups from a model instance.
     */
    public void loadGroups(JSONArray model) throws JSONException {

        // Groups are replaced, not merged, so an earlier load is dropped even when model is null.
        this.groups.clear();

        if (model != null) {
            for (int i = 0; i < model.length(); i++) {

                // optJSONObject yields null for entries that are not objects, so such entries are
                // skipped without error.
                JSONObject value = model.optJSONObject(i);
                if (value != null) {
                    DataGroup dataGroup = new DataGroup();
                    dataGroup.loadJson(value);

                    this.groups.add(dataGroup);
                }
            }
        }
    }

    /**
     * Returns the data item from the specified name, or null if not found.
     */
    public DataItem findDataItem(String name) {

        // The scan returns the first item in list order whose name equals the argument, so later
        // duplicates are never reached.
        for (DataItem dataItem : this.dataItems) {
            if (dataItem.name.equals(name)) {
                return dataItem;
            }
        }

        return null;
    }

    /**
     * Returns the group from the specified name, or null if not found.
     */
    public DataGroup findGroup(String groupName) {

        for (DataGroup dataGroup : this.groups) {
            if (dataGroup.name.equals(groupName)) {
                return dataGroup;
            }
        }

        return null;
    }

    /**
     * Writes collected / recorded task information to xml.
     *
     * @param parent The parent xml element.
     */
    public void writeXml(Element parent) {

        for (DataItem dataItem : this.dataItems) {
            // Each item builds its element in the parent's own document, so appendChild needs no
            // node import.
            parent.appendChild(dataItem.toXml(parent.getOwnerDocument()));
        }

        for (DataGroup dataGroup : this.groups) {
            Document ownerDocument = parent.getOwnerDocument();
            Element dg = ownerDocument.createElement("GroupDataItem");
            dg.setAttribute("name", dataGroup.name);

            for (ItemGroup itemGroup : dataGroup.itemGroups) {
                Element ig = dg.getOwnerDocument().createElement("ItemGroup");
                // A negative itemId means the item has no id, which is allowed only when the
                // action is neither Remove nor Update.
                if (itemGroup.itemId >= 0) {
                    ig.setAttribute("id", Integer.toString(itemGroup.itemId));
                } else if (itemGroup.action == ItemGroup.ItemAction.Remove || itemGroup.action == ItemGroup.ItemAction.Update) {
                    throw new UnsupportedOperationException("When specifying an Action of Remove or Update, an Id must be specified");
                }
                ig.setAttribute("allowEdit", Boolean.toString(itemGroup.allowEdit));
                ig.setAttribute("allowRemove", Boolean.toString(itemGroup.allowRemove));
                ig.setAttribute("selected", Boolean.toString(itemGroup.selected));
                // NotApplicable is written by leaving the attribute out.
                if (itemGroup.action != ItemGroup.ItemAction.NotApplicable) {
                    ig.setAttribute("action", itemGroup.action.toString());
                }
                itemGroup.writeXml(ig);
                dg.appendChild(ig);
            }

            parent.appendChild(dg);
        }
    }

    /**
     * Writes collected / recorded task information to a model instance.
     *
     * @return The collected / recorded task information.
     */
    public JSONArray toData() throws JSONException {

        // Each group becomes an object with a name and itemGroups, and each item group carries its
        // flags, optional id and action, its flat data items, and its nested group items under
        // groupDataItems.
        JSONArray itemGroupsModel = new JSONArray();

        for (DataGroup dataGroup : this.groups) {
            JSONObject model = new JSONObject();
            model.put("name", dataGroup.name);

            JSONArray itemsModel = new JSONArray();
            for (ItemGroup itemGroup : dataGroup.itemGroups) {
                JSONObject itemModel = new JSONObject();
                if (itemGroup.itemId >= 0) {
                    itemModel.put("id", itemGroup.itemId);
                } else if (itemGroup.action == ItemGroup.ItemAction.Remove || itemGroup.action == ItemGroup.ItemAction.Update) {
                    // This is the same rule as in writeXml, but here it is reported as
                    // IllegalStateException.
                    throw new IllegalStateException("When specifying an Action of Remove or Update, an Id must be specified");
                }
                itemModel.put("allowEdit", itemGroup.allowEdit);
                itemModel.put("allowRemove", itemGroup.allowRemove);
                itemModel.put("selected", itemGroup.selected);
                if (itemGroup.action != ItemGroup.ItemAction.NotApplicable) {
                    itemModel.put("action", itemGroup.action.name());
                }

                JSONArray dataItemsModel = new JSONArray();
                for (DataItem dataItem : itemGroup.dataItems) {
                    JSONObject dataItemModel = dataItem.toData();
                    dataItemsModel.put(dataItemModel);
                }
                itemModel.put("dataItems", dataItemsModel);
                itemModel.put("groupDataItems", itemGroup.toData());
                itemsModel.put(itemModel);
            }

            model.put("itemGroups", itemsModel);
            itemGroupsModel.put(model);
        }

        return itemGroupsModel;
    }

    /**
     * Loads collected / recorded task information from a model instance.
     *
     * @param model The model instance that represents the collected / recorded task information.
     */
    public void loadData(JSONArray model) throws JSONException {

        // Items are appended to whatever dataItems already holds, unlike loadGroups, which clears
        // first; a null model adds nothing.
        if (model != null) {
            for (int i = 0; i < model.length(); i++) {

                JSONObject value = model.optJSONObject(i);

                if (value != null) {
                    // The type entry picks the subclass; an unknown type throws
                    // IllegalArgumentException and stops the load partway.
                    DataItem dataItem = DataItem.create(value);

                    this.dataItems.add(dataItem);
                }
            }
        }
    }

    /**
     * Collects attached objects from a list of data items, up to a maximum number.
     *
     * @param attachments A list of detected attachments.
     * @param max         The maximum number of attachments to detect.
     */
    public void collectAttachments(List<AttachmentDataItem> attachments, int max) {

        for (DataItem di : this.dataItems) {

            AttachmentDataItem ai = null;
            // Only attachment items with a non-null attachmentId are collected; all others are
            // passed over.
            if (di instanceof AttachmentDataItem) {
                ai = (AttachmentDataItem) di;
            }

            if (ai != null && ai.attachmentId != null) {
                attachments.add(ai);
            }

            // The limit is checked after every item, so with max 2 and three qualifying items the
            // third is never added.
            if (attachments.size() == max) {
                return;
            }
        }

        for (DataGroup group : this.groups) {
            for (ItemGroup item : group.itemGroups) {
                // The same list and limit are passed on, so the count covers the flat items and
                // every group together.
                item.collectAttachments(attachments, max);

                if (attachments.size() == max) {
                    return;
                }
            }
        }
    }
}
