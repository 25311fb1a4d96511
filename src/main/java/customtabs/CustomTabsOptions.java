/*
 * Immutable options for a Custom Tab, built by the nested builder. A setting never given to the
 * builder stays at its Java default, false or 0.
 */
package customtabs;

/**
 * How a Custom Tab looks: whether the page title shows and the toolbar colour.
 */
public class CustomTabsOptions {
    private final boolean showTitle;
    /**
     * An ARGB colour int; the default 0 is fully transparent.
     */
    private final int toolbarColor;

    private CustomTabsOptions(boolean showTitle, int toolbarColor) {
        this.showTitle = showTitle;
        this.toolbarColor = toolbarColor;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public static class CustomTabsOptionsBuilder {
        private boolean showTitle;
        private int toolbarColor;

        public CustomTabsOptionsBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public CustomTabsOptionsBuilder setToolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        /**
         * Copies the builder's current values, so setters called on the builder afterwards do not
         * change options already built.
         */
        public CustomTabsOptions build() {
            return new CustomTabsOptions(showTitle, toolbarColor);
        }
    }
}
