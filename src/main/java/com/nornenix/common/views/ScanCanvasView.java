package com.nornenix.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of the camera preview that draws the document edge found in a frame. Each shape is
 * given in its own size (the preview's) and is stretched to the view when drawn; it is filled with
 * one paint and outlined with the other.
 */
public class ScanCanvasView extends View {

    /**
     * Parallel lists: paints.get(i) holds fill and stroke for shapes.get(i).
     */
    private final List<Shape> shapes = new ArrayList<>();
    private final List<Paint[]> paints = new ArrayList<>();

    public ScanCanvasView(Context context) {
        super(context);
    }

    public void addShape(Shape shape, Paint fill, Paint stroke) {
        // Changes the caller's stroke paint to STROKE; fill is used as it comes.
        stroke.setStyle(Paint.Style.STROKE);
        shapes.add(shape);
        paints.add(new Paint[]{fill, stroke});
    }

    public void clear() {
        shapes.clear();
        paints.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < shapes.size(); i++) {
            Shape shape = shapes.get(i);
            // Resized to the view on every draw, so the shape stretches with the view.
            shape.resize(getWidth(), getHeight());
            shape.draw(canvas, paints.get(i)[0]);
            // Outline after fill, so it stays on top.
            shape.draw(canvas, paints.get(i)[1]);
        }
    }
}
