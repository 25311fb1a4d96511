package app.video;

/**
 * What a video export draws: the source texture and the output size.
 */
public class VideoParams {

    private int textureId = -1;
    private int width;
    private int height;

    public void setup(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
