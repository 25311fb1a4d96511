package settings;

import java.io.Serializable;

/**
 * Layout settings a template model hands to the item that replaces it: its scale.
 */
public class Settings implements Serializable {

    public float scale = 1f;
}
