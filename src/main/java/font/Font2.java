package font;

import java.util.Set;

/**
 * Names read from a font file: the family, and the font's own names (PostScript name first).
 */
public class Font2 {

    private final String family;
    private final Set<String> names;

    public Font2(String family, Set<String> names) {
        this.family = family;
        this.names = names;
    }

    public String getFamily() {
        return family;
    }

    public Set<String> getNames() {
        return names;
    }
}
