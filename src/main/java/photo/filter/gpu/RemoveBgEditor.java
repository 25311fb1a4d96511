package photo.filter.gpu;

import filter.RemoveBgFilter;

/**
 * Background removal: the masked subject is kept over a plain background and the chosen overlay
 * image is blended in through its perspective quad, as PerspectiveBlendFilter draws it.
 */
public class RemoveBgEditor extends PerspectiveBlendFilter {

    public RemoveBgEditor(RemoveBgFilter filter) {
        super(filter);
    }
}
