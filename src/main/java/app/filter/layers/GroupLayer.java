/*
 * Wraps a GlobalCanvas model in one child layer built by TemplateProject.createCanvasLayer.
 * Drawing, size, outline corners, hit tests, options, decoration and border lists, and offsets all
 * go to that child, which getFirstChild casts to TextShape. A placement change is copied to every
 * child before the group rebuilds its own outline.
 */
package app.filter.layers;

import android.graphics.Canvas;

import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.List;

public class GroupLayer extends TemplateLayer {


    public GroupLayer(GlobalCanvas model, TransformedPair placement) {
        super(model, placement);
        // The child gets the same model and placement object; getFirstChild needs it at index 0
        // and of type TextShape, and otherwise its cast throws ClassCastException.
        children.add(TemplateProject.createCanvasLayer(model, placement));
    }

    @Override
    public GlobalCanvas getModel() {
        return (GlobalCanvas) super.getModel();
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public void draw(Canvas onCanvas) {
        getFirstChild().draw(onCanvas);
    }

    public TextShape getFirstChild() {
        return (TextShape) children.get(0);
    }

    @Override
    public float getWidth(){
        return getFirstChild().getWidth();
    }

    @Override
    public float getHeight(){
        return getFirstChild().getHeight();
    }

    @Override
    protected float getExtraWidth(){
        // The 0.25 fallback applies only when element 0 is null; an empty list throws from get(0)
        // instead.
        return getFirstChild() != null ? getFirstChild().getExtraWidth() : 0.25f;
    }

    @Override
    public boolean isChildSelected() {
        return getFirstChild().isChildSelected();
    }

    @Override
    public void setPlacement(IntPair placement) {
        // Every child receives the same placement object, so a field written through one child is
        // seen by all of them and by the group.
        super.setPlacement(placement);
        for (BaseLayer child : children) {
            child.setPlacement(placement);
        }
        updateMatrix();
    }

    @Override
    protected void onRotationChanged(float centerX) {
        for (BaseLayer child : children) {
            child.onRotationChanged(centerX);
        }
    }

    @Override
    protected void onMoved(float x, float y) {
        for (BaseLayer child : children) {
            child.onMoved(x, y);
        }
    }

    @Override
    public float[] getCorners(){
        return getFirstChild().getCorners();
    }

    @Override
    public float getAspectRatio() {
        return getFirstChild().getAspectRatio();
    }

    @Override
    public void fillDecorations(List<NamedKey> shapes) {
        getFirstChild().fillDecorations(shapes);
    }

    @Override
    public void fillBorders(List<NamedKey> borders) {
        getFirstChild().fillBorders(borders);
    }


    @Override
    public boolean containsPoint(float x, float y) {
        return getFirstChild().containsPoint(x, y);
    }

    @Override
    public boolean supportsOption(FilterCreater.OptionType option) {
            return getFirstChild().supportsOption(option);
    }

    @Override
    protected void setOffset(float originX) {
        getFirstChild().setOffset(originX);
    }
}
