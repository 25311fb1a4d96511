/*
 * Holds four fixed integer resource ids, referred to by name as buttonId, labelId, messageId and
 * titleId.
 */
package app.res.ids;

public final class ResourceIds {
    public static final int buttonId = 0x7f130004;
    public static final int labelId = 0x7f13009d;
    public static final int messageId = 0x7f130179;
    public static final int titleId = 0x7f130185;
}
