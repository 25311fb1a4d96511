/*
 * Holds one undoable editing step (entity type, action type, optional option type, value, message
 * and optional entity id) and converts it to and from a JSON object keyed entity_type, value,
 * action, option_type, message and entity_id. toJson and fromJson mirror each other, with
 * option_type and entity_id written and read only when present. JSON errors are printed and
 * swallowed, so either side can end up partly filled.
 */
package app.action;

import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEntry {

    private Object value;
    private UUID entityId;
    private String entityType;
    private FilterCreater.ActionType actionType;
    private String message;

    private FilterCreater.OptionType optionType;

    /**
     * Requires actionType to be set, because its name() is called without a null check.
     */
    public JSONObject toJson () {
        JSONObject object = new JSONObject();
        try {
            object.put("entity_type", entityType);
            object.put("value", value);
            object.put("action", actionType.name());

            if (optionType != null) {
                object.put("option_type", optionType.name());
            }

            object.put("message", message);

            if (entityId != null) {
                object.put("entity_id", entityId.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public HistoryEntry() {

    }

    public HistoryEntry(String entityType) {
        this.entityType = entityType;
    }

    public FilterCreater.ActionType getActionType() {
        return actionType;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getMessage() {
        return message;
    }

    public FilterCreater.OptionType getOptionType() {
        return optionType;
    }

    public Object getValue() {
        return value;
    }

    /**
     * entity_type and action are required keys: if action is missing, the JSONException is caught
     * after entityType has already been assigned, leaving a half-read entry.
     */
    public void fromJson (JSONObject jsonObject) {
        try {
            entityType = jsonObject.getString("entity_type");
            actionType = FilterCreater.parseActionType(jsonObject.getString("action"));

            if (jsonObject.has("option_type")) {
                optionType = FilterCreater.parseOptionType(jsonObject.getString("option_type"));
            }

            // The value keeps whatever JSON type it was parsed as, so a string stored through
            // setActionAndValue comes back as a String.
            value = jsonObject.get("value");

            if (jsonObject.has("entity_id")) {
                entityId = UUID.fromString(jsonObject.getString("entity_id"));
            }

            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOptionType(FilterCreater.OptionType optionType) {
        this.optionType = optionType;
    }

    /**
     * The value is stored as a String here, while the field and getValue are typed Object.
     */
    public void setActionAndValue(FilterCreater.ActionType actionType, String value) {
        this.value = value;
        this.actionType = actionType;
    }
}
