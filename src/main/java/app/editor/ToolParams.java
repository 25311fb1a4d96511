/*
 * Holds one tool entry: order, label, path, key and an optional extra, read through getters. In
 * the four-argument constructor the third argument is stored as path and the fourth as key; extra
 * stays null unless the five-argument constructor sets it.
 */
package app.editor;

public class ToolParams {

    private int order;

    private String label;

    private String path;

    private String key;

    private String extra;

    public String getExtra() {
        return extra;
    }

    public String getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public ToolParams(int position, String label, String key, String category, String extra){
        this(position, label, key, category);
        this.extra = extra;
    }

    public ToolParams(int position, String label, String key, String category){
        this.order = position;
        this.label = label;
        this.path = key;
        this.key = category;
    }


    public ToolParams() {
    }
}
