/*
 * Wraps an ExtendedTextModel and draws its selection frame: a white box on the bounding rect with
 * a blue, white-ringed handle at each corner, shown only while neither word nor line editing is
 * active. Paint sizes are derived from 5 sp at construction, and JSON nests the text model under
 * base_text_model in both directions. The touch handlers accept every event without changing any
 * state.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.models.Metadata;

import app.text.RenderUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextDrawModel extends Metadata {


    protected ExtendedTextModel textModel;
    protected float handleRadius = 0f;
    protected Paint handleFillPaint;
    protected Paint handleStrokePaint;
    protected Paint boxPaint;
    protected float touchRadius;
    protected boolean changed = false;

    Paint whitePaint = new Paint();
    Paint dashedPaint = new Paint();

    public TextDrawModel() {
        initPaints();
        textModel = new ExtendedTextModel();

    }


    private void initPaints(){
        // The handle radius is 5 sp in pixels and the touch radius is five times that; if 5 sp
        // converts to 10 px, the touch radius is 50 px and the handle and box strokes are 5 px
        // wide.
        handleRadius = RenderUtils.spToPx(PhotoApplication.getInstance2(), 5);

        touchRadius = RenderUtils.spToPx(PhotoApplication.getInstance2(), 5) * 5;
        handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleFillPaint.setColor(Color.BLUE);
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleStrokePaint.setColor(Color.WHITE);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setStrokeWidth(handleRadius * 0.5f);
        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(handleRadius * 0.5f);
        // Replaces the paints made by the field initializers.
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(5);
        whitePaint.setStyle(Paint.Style.FILL);
        dashedPaint = new Paint();
        dashedPaint.setColor(Color.BLACK);
        dashedPaint.setStrokeWidth(5);
        dashedPaint.setStyle(Paint.Style.FILL);
        // Dashes are 10 px on and 10 px off; the phase of 20 is one full on-off cycle, so the
        // pattern starts as it would at phase 0.
        DashPathEffect effect = new DashPathEffect(new float[]{10, 10}, 20);
        dashedPaint.setPathEffect(effect);
    }

    public JSONObject toJson(){
        JSONObject jsonObj = new JSONObject();
        try {
            // A JSONException here is dropped and the object is returned without the key.
            jsonObj.put("base_text_model", textModel.toJson());

        }catch (JSONException e){

        }
        return  jsonObj;
    }




    public void draw(Canvas canvas){
        if (!textModel.isWordEditActive() && !textModel.isLineEditActive()) {
            Rect rect = textModel.getBoundingRect();
            canvas.drawRect(rect, boxPaint);
            canvas.drawCircle(rect.left, rect.top, handleRadius, handleFillPaint);
            canvas.drawCircle(rect.right, rect.top, handleRadius, handleFillPaint);
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, handleFillPaint);
            canvas.drawCircle(rect.left, rect.bottom, handleRadius, handleFillPaint);

            // Rings are drawn after the fills so the white outline sits on top of each blue disc.
            canvas.drawCircle(rect.left, rect.top, handleRadius, handleStrokePaint);
            canvas.drawCircle(rect.right, rect.top, handleRadius, handleStrokePaint);
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, handleStrokePaint);
            canvas.drawCircle(rect.left, rect.bottom, handleRadius, handleStrokePaint);
        }
    }



    public ExtendedTextModel getTextModel() {
        return textModel;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * If base_text_model is missing or not an object, getJSONObject throws, the trace is printed
     * and textModel stays null.
     */
    public TextDrawModel(JSONObject jsonObject) {
        initPaints();
        try {

            textModel = new ExtendedTextModel(jsonObject.getJSONObject("base_text_model"));
            String text = textModel.getText();
            textModel.setText(text);
        }catch (JSONException e){
            e.printStackTrace();

        }
    }

    public Bitmap getPreviewBitmap() {
        throw new NullPointerException();
    }


    /**
     * Each touch handler returns true without reading the event.
     */
    public boolean onTouchDown(View view, MotionEvent mv) {
        return true;
    }

    public boolean onTouchMove(View view, MotionEvent mv) {
        return true;
    }

    public boolean onTouchUp(View view, MotionEvent mv) {
        return true;
    }
}
